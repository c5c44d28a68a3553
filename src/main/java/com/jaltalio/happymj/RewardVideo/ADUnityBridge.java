/*
 * Forwards rewarded-ad lifecycle events to Unity by sending messages to the scene object
 * "JavaCallbackObject", and logs each event under the "GDT" tag. A controller calls these methods
 * from its SDK callbacks. IsWatching is set on show and cleared on close, so it is true only
 * between those two events.
 */
package com.jaltalio.happymj.RewardVideo;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ADUnityBridge {
    /**
     * Unity never receives this flag; IBaseADController.IsWatching() reads it.
     */
    public boolean IsWatching = false;

    public void onADLoaded(String mPosID) {
        Log.i("GDT", "ShowVideo");
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnADLoaded", "");
    }

    public void onADExpose() {
        Log.i("GDT", "onADExpose");
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnADExpose", "");
    }

    public void onADShow() {

        Log.i("GDT", "onADShow");
        IsWatching = true;
    }

    public void onADError(int errcode, String errmsg) {
        Log.i("GDT", "onADError");

        String debugMsg = String.format("onError, error code: %d, error msg: %s", errcode, errmsg);
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnADError", debugMsg);
        Log.i("GDT", debugMsg);
    }

    public void onADClose() {
        Log.i("GDT", "onADClose");
        IsWatching = false;
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnADClose", "");
    }

    public void onADReward() {
        Log.i("GDT", "onADReward");
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnADReward", "");
    }

    public void onADReward(String result) {
        Log.i("GDT", "onADReward result: " + result);
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnADRewardWithResult", result);
    }

    public void onExtraReward(String info) {
        if (info == null) {
            Log.i("GDT", "onExtraReward info is null");
        } else {
            Log.i("GDT", "onExtraReward info: " + info);
        }
        // info goes to Unity as it is, null included; null only changes the log line.
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnADExtraReward", info);
    }
}
