/*
 * Returns the native library directory of a statically assigned ApplicationInfo, or an empty
 * string until mAppInfo is set.
 */
package com.tencent.qgame;

import android.content.pm.ApplicationInfo;
import android.util.Log;

public class TSDK4CSharpHelper {
    public static ApplicationInfo mAppInfo = null;

    public static String getNativeLibraryDir(){
        if(mAppInfo == null)
            return "";
        Log.i("TSDK4CSharpHelper", "nativeLibraryDir:" + mAppInfo.nativeLibraryDir);
        return mAppInfo.nativeLibraryDir;
    }
}
