package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Plain stand-in of the Unity engine's player: the engine is not here. Its view is a plain
 * coloured view that shows, and each message sent to the engine is logged with tag "Unity" as
 * "object.method(message)".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    private final View view;

    public UnityPlayer(Activity activity) {
        view = new View(activity);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public View getView() {
        return view;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
