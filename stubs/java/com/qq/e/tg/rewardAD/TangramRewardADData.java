package com.qq.e.tg.rewardAD;

/**
 * Plain stand-in of the ad SDK's data of a playing ad.
 */
public interface TangramRewardADData {
    String getAdId();
}
