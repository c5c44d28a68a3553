package com.unity3d.player.happygame;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Plain stand-in of the engine's activity: it creates the engine stand-in's player, shows its
 * view and makes itself the engine's current activity.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer.getView());
        UnityPlayer.currentActivity = this;
    }
}
