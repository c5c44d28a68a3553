/*
 * Declares two JNI entry points; checkFileMask calls setFileMask only below Android 5.0 and logs
 * any Exception it throws.
 */
package com.jaltalio.happymj;

import android.os.Build;
import android.util.Log;

public class CallNativeMethod {


    public static native void setFileMask();


    public static void checkFileMask() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                CallNativeMethod.setFileMask();
            } catch (Exception e) {
                Log.e("HLMJ", e.getMessage());
            }

        }
    }

    public static native boolean OnNotifyAppCrash();
}
