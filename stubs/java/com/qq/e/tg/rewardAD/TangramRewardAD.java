package com.qq.e.tg.rewardAD;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.comm.constants.LoadAdParams;

/**
 * Plain stand-in of the ad SDK's reward video ad: no ad is fetched or played. loadAD answers
 * onADLoad then onADCached and keeps the ad valid for a fixed time; showAD marks it shown, answers
 * onADShow, onADExpose and onReward, then posts onADComplete and onADClose to the main looper.
 * Settings are logged with tag "AdSDK".
 */
public class TangramRewardAD {
    public static final long VALIDITY_MS = 30 * 60 * 1000;

    private final String posId;
    private final TangramRewardADListenerV2 listener;
    private boolean shown;
    private long expireTimestamp;

    public TangramRewardAD(Context context, String appId, String posId, TangramRewardADListenerV2 listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams params) {
        Log.i("AdSDK", "setLoadAdParams(" + params.getLoginType() + ", " + params.getLoginOpenid() + ")");
    }

    public void setCustomDynamicData(String data) {
        Log.i("AdSDK", "setCustomDynamicData(" + data + ")");
    }

    public void loadAD() {
        shown = false;
        expireTimestamp = SystemClock.elapsedRealtime() + VALIDITY_MS;
        listener.onADLoad();
        listener.onADCached();
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setLeftTopTips(String tips, String readyTips) {
        Log.i("AdSDK", "setLeftTopTips(" + tips + ", " + readyTips + ")");
    }

    public void setVideoVolumeOn(boolean on) {
        Log.i("AdSDK", "setVideoVolumeOn(" + on + ")");
    }

    public void showAD() {
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        listener.onReward(new RewardResult(posId));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADComplete();
                listener.onADClose();
            }
        });
    }
}
