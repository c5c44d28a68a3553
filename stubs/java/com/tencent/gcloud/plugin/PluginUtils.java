package com.tencent.gcloud.plugin;

import android.util.Log;

/**
 * Plain stand-in of the sign-in SDK's plugin loader: it notes the plugin and loads no library,
 * since the SDK's native plugins are not here.
 */
public class PluginUtils {
    public static void loadLibrary(String name) {
        Log.i("GCloud", "loadLibrary(" + name + ")");
    }
}
