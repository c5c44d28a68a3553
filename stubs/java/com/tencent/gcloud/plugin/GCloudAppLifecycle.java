package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * Plain stand-in of the sign-in SDK's lifecycle hub: the SDK is not here. It logs each observer
 * name and each lifecycle call with tag "GCloud".
 */
public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private static void log(String call) {
        Log.i("GCloud", call);
    }

    /**
     * This stub only logs the name; the SDK's hub creates the named observer and forwards later
     * lifecycle calls to it, which these methods do not.
     */
    public void addObserverByName(String name) {
        log("addObserverByName(" + name + ")");
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        log("onCreate(" + activity.getClass().getSimpleName() + ")");
    }

    public void onStart() {
        log("onStart()");
    }

    public void onRestart() {
        log("onRestart()");
    }

    public void onResume() {
        log("onResume()");
    }

    public void onPause() {
        log("onPause()");
    }

    public void onStop() {
        log("onStop()");
    }

    public void onDestroy() {
        log("onDestroy()");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult(" + requestCode + ", " + resultCode + ")");
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent(" + (intent == null ? null : intent.getData()) + ")");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions) + ")");
    }
}
