package com.tencent.smtt.sdk;

import android.util.Log;

/**
 * Plain stand-in of the web SDK: the system WebView is all there is, so forcing it only logs.
 */
public class QbSdk {
    public static void forceSysWebView() {
        Log.i("QbSdk", "forceSysWebView");
    }
}
