/*
 * Empty FileProvider subclass that full_Install uses to build content URIs for APK files.
 */
package com.tencent.qgame.dir;

import android.support.v4.content.FileProvider;

public class TSDKFileProvider extends FileProvider {
    public TSDKFileProvider() {
    }
}
