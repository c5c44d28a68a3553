package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

/**
 * Plain stand-in of the ad SDK's reward-ad events.
 */
public interface TangramRewardADListenerV2 {
    void onADLoad();

    void onADCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onReward(RewardResult result);

    void onExtraReward(String info);

    void onADClick();

    void onADPlay(TangramRewardADData data);

    void onADComplete();

    void onADClose();

    void onError(AdError error);
}
