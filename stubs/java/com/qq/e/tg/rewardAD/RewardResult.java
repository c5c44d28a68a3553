package com.qq.e.tg.rewardAD;

/**
 * Plain stand-in of the ad SDK's reward result: the position whose ad was watched.
 */
public class RewardResult {
    private final String posId;

    public RewardResult(String posId) {
        this.posId = posId;
    }

    @Override
    public String toString() {
        return "RewardResult{posId=" + posId + "}";
    }
}
