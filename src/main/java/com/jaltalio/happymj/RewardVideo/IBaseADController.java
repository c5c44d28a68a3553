/*
 * Defines the contract every ad controller meets, so the game drives any SDK through the same
 * calls. Setup, load and show requests go in, and the outcome comes back through the shared
 * bridge.
 */
package com.jaltalio.happymj.RewardVideo;

import android.content.Context;

public interface IBaseADController {
    /**
     * Interface fields are implicitly public static final, so every implementing controller shares
     * this one bridge and its IsWatching flag.
     */
    ADUnityBridge m_unityBridge = new ADUnityBridge();

    void InitSDK(Context context);

    void PreloadAD(final Context context,
                   String appId,
                   String[] posIds,
                   String openId,
                   String loginAppId,
                   int loginType,
                   int experimentType,
                   String experimentId);

    void InitAD(final Context context,
                        String appId,
                        String posId,
                        String openId,
                        String loginAppId,
                        int loginType,
                        int experimentType,
                        String experimentId,
                        String rewardData);

    void ShowAD(final Context context, String posId);

    void ClearCache();

    void SetLBS(Context context, double longitude, double latitude);

    void OpenDebugEnv();

    boolean IsWatching();
}
