/*
 * Runs a rewarded-video ad SDK for the Unity game. It starts the SDK, puts device identifiers and
 * location into the SDK's global settings, loads and shows one ad object per placement ID, and
 * passes the SDK's listener callbacks to Unity through the shared m_unityBridge. Ads are kept in
 * rewardADList, keyed by placement ID, and ShowAD reads that map directly, so InitAD must run
 * first. One adLoaded flag gates both reusing and showing an ad. onADLoad sets it and creating a
 * new ad object clears it; it is one flag for all placements, not one per ad.
 */
package com.jaltalio.happymj.RewardVideo;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.adnet.ProductConfig;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.GDTAD;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListenerV2;
import com.jaltalio.happymj.HLMJMainActivity;
import com.jaltalio.happymj.InfoCacheUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;

public class GDTRewardVideoADController implements GDTAD.InitListener, TangramRewardADListenerV2, IBaseADController {

    static private final String GDT_INIT_APPID = "YOUR_GDT_APP_ID";
    /**
     * Device-info keys for the three MEID values in GetDeviceInfo; the other keys there are
     * written inline.
     */
    static private final int MEID = 107;
    static private final int MEID0 = 108;
    static private final int MEID1 = 109;

    private String mPosID;
    /**
     * Becomes true only in onADLoad and false only in CreateRewardAD; InitAD and ShowAD check it
     * for whichever placement they are given.
     */
    private boolean adLoaded;

    /**
     * Created lazily by InitAD; ShowAD calls get on it, so it must exist before any ShowAD.
     */
    private HashMap<String, TangramRewardAD> rewardADList;
    /**
     * Built from device identifiers on the first SetLBS and kept, so later calls only update the
     * location keys.
     */
    private DeviceInfoSetting setting = null;

    @Override
    public void InitSDK(Context context) {
        Log.i("GDT", "InitGDTSDK");
        // This object is the init listener; onSuccess only logs.
        GDTAD.initSDK(context, GDT_INIT_APPID, this);
    }

    @Override
    public void OpenDebugEnv() {
        Log.i("GDT", "enable testAds");
        // Sets three static flags in the SDK's ProductConfig; nothing here turns them off again.
        ProductConfig.testHippyJsBundleServerOn = true;
        ProductConfig.testHippyTemplateServerOn = true;
        ProductConfig.testAdCgiOn = true;
    }

    private void TrySetInfo(DeviceInfoSetting setting, int key, String value) {
        Log.i("GDT", "TrySetInfo key = " + key + ", value = " + value);
        // Null or empty values are skipped, so a missing identifier leaves its key unset instead
        // of writing a blank.
        if (value == null || value.isEmpty()) return;
        setting.setDeviceInfoValue(key, value);
    }

    private void TrySetInfo(DeviceInfoSetting setting, int key, double value) {
        Log.i("GDT", "TrySetInfo key = " + key + ", value = " + value);
        // Exactly 0.0 counts as no value, so a coordinate that is really 0 is not written either.
        if (value == 0.0) return;
        setting.setDeviceInfoValue(key, value);
    }

    private DeviceInfoSetting GetDeviceInfo(Context context) {
        // Each identifier is read from InfoCacheUtil and stored under its numeric key only if it
        // is non-empty.
        DeviceInfoSetting setting = new DeviceInfoSetting();

        TrySetInfo(setting, 115, InfoCacheUtil.GetAndroidID(context));
        TrySetInfo(setting, 104, InfoCacheUtil.GetIMSI(context));
        TrySetInfo(setting, 110, InfoCacheUtil.GetDeviceID(context));
        TrySetInfo(setting, 111, InfoCacheUtil.GetDeviceID0(context));
        TrySetInfo(setting, 112, InfoCacheUtil.GetDeviceID1(context));
        TrySetInfo(setting, 101, InfoCacheUtil.GetIMei(context));
        TrySetInfo(setting, 102, InfoCacheUtil.GetIMei0(context));
        TrySetInfo(setting, 103, InfoCacheUtil.GetIMei1(context));
        TrySetInfo(setting, MEID, InfoCacheUtil.GetMEID(context));
        TrySetInfo(setting, MEID0, InfoCacheUtil.GetMEID0(context));
        TrySetInfo(setting, MEID1, InfoCacheUtil.GetMEID1(context));

        return setting;
    }

    @Override
    public void SetLBS(Context context, double longitude, double latitude) {
        // Identifiers are read only on the first call; later calls reuse the same object.
        if (setting == null) {
            setting = GetDeviceInfo(context);
        }

        // Because the object is reused, a 0.0 coordinate keeps the previous value, and then the
        // whole object is installed globally again.
        TrySetInfo(setting, 310, longitude);
        TrySetInfo(setting, 309, latitude);
        GlobalSetting.setDeviceInfoSetting(setting);
    }

    @Override
    public void PreloadAD(final Context context,
                          String appId,
                          String[] posIds,
                          String openId,
                          String loginAppId,
                          int loginType,
                          int experimentType,
                          String experimentId) {

    }

    @Override
    public void InitAD(final Context context,
                       String appId,
                       String posId,
                       String openId,
                       String loginAppId,
                       int loginType,
                       int experimentType,
                       String experimentId,
                       String rewardData) {
        if (rewardADList == null) rewardADList = new HashMap<String, TangramRewardAD>();

        LoadAdParams loadAdParams = new LoadAdParams();
        // loginType indexes LoginType.values(), so a value outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        loadAdParams.setLoginType(LoginType.values()[loginType]);
        loadAdParams.setLoginOpenid(openId);
        loadAdParams.setLoginAppId(loginAppId);

        loadAdParams.setExperimentType(experimentType);
        // experimentId must be non-null; it is split on '|', so "a|b" becomes {"a","b"}.
        loadAdParams.setExperimentId(experimentId.split("\\|"));
        // There are three outcomes. A cached ad that is loaded, not yet shown and more than 1000
        // ms from expiry is reported to Unity at once through onADCached. Any other cached ad
        // object is reloaded. A placement with no ad gets a new one.
        if (rewardADList.containsKey(posId)) {
            TangramRewardAD ad = rewardADList.get(posId);
            if (ad != null) {
                // The expiry is compared with elapsedRealtime minus a 1000 ms margin: for expiry
                // 50000 and now 49200, 49200 < 49000 is false, so the ad is reloaded.
                if (adLoaded && !ad.hasShown() && SystemClock.elapsedRealtime() < ad.getExpireTimestamp() - 1000) {
                    Log.i("GDT", "Callback, appid = " + appId + " PosID = " + posId);
                    // mPosID is set only on this path, so it holds the last reused placement.
                    mPosID = posId;
                    onADCached();
                } else {
                    Log.i("GDT", "begin loadAD only , appid = " + appId + " PosID = " + posId);
                    // adLoaded is not reset here; whatever it holds stays until the next onADLoad
                    // or CreateRewardAD.
                    ad.loadAD();
                }
            } else {
                CreateRewardAD(context, appId, posId, loadAdParams, rewardData);
            }
        } else {
            CreateRewardAD(context, appId, posId, loadAdParams, rewardData);
        }
    }

    private void CreateRewardAD(final Context context,
                                String appId,
                                String posId,
                                LoadAdParams loadAdParams,
                                String rewardData) {
        Log.i("GDT", "begin CreateRewardVideoAD"
                + " , appID = " + appId
                + " PosID = " + posId
                + " Params: OpenID = " + loadAdParams.getLoginOpenid()
                + " AppID = " + loadAdParams.getLoginAppId()
                + " LoginType = " + loadAdParams.getLoginType()
                + " ExperimentType: " + loadAdParams.getExperimentType()
                + " ExperimentID: " + Arrays.toString(loadAdParams.getExperimentId()));

        TangramRewardAD rewardAD = new TangramRewardAD(context, appId, posId, this);
        // Cleared before loadAD so an earlier ad's load does not count for this one.
        adLoaded = false;
        rewardAD.setLoadAdParams(loadAdParams);
        // Custom reward data is optional; if setting it throws, the failure is logged and the ad
        // still loads.
        if (rewardData != null) {
            try {
                rewardAD.setCustomDynamicData(rewardData);
            } catch (Exception e) {
                Log.i("GDT", "set extra reward failed: " + rewardData);
                e.printStackTrace();
            }
        }
        rewardAD.loadAD();
        // Replaces any earlier ad stored for this placement.
        rewardADList.put(posId, rewardAD);
    }

    @Override
    public void ShowAD(final Context context, String posId) {
        TangramRewardAD rewardAD = rewardADList.get(posId);
        // Not loaded, or no ad for the placement, sends AdsInitError. An ad already shown, or
        // within 1000 ms of expiry, sends ReLoadAds so the game can ask for a new one. Otherwise
        // the ad is shown.
        if (adLoaded && rewardAD != null) {
            if (!rewardAD.hasShown()) {
                if (SystemClock.elapsedRealtime() < rewardAD.getExpireTimestamp() - 1000) {

                    // Only this placement gets custom tips; if setting them throws, the ad is
                    // still shown.
                    if (posId.equals("5053995227022958")) {
                        Log.i("GDT", "try setLeftTopTips" + HLMJMainActivity.IsMusicOn);
                        try {
                            // 左上角提示浮层设置,如果未调用该方法，使用默认文案
                            String realTimeVerify = "观看视频%d秒后，可获得奖励";
                            String realTimeVerifyReady = "可领取奖励";
                            rewardAD.setLeftTopTips(realTimeVerify, realTimeVerifyReady);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.i("GDT", "show AD musicOn:" + HLMJMainActivity.IsMusicOn);
                    // Video sound follows the game's music setting at the moment of showing.
                    rewardAD.setVideoVolumeOn(HLMJMainActivity.IsMusicOn);
                    rewardAD.showAD(); // activity 显示激励视频广告
                } else {
                    UnityPlayer.UnitySendMessage("JavaCallbackObject", "ReLoadAds", "");
                }
            } else {
                UnityPlayer.UnitySendMessage("JavaCallbackObject", "ReLoadAds", "");
            }
        } else {
            UnityPlayer.UnitySendMessage("JavaCallbackObject", "AdsInitError", "!adLoaded or rewardAD == null");
        }
    }

    @Override
    public void ClearCache() {
        // Drops the cached ad objects but leaves adLoaded and mPosID unchanged.
        if (rewardADList != null) rewardADList.clear();
    }

    @Override
    public void onSuccess() {
        Log.i("GDT", "InitGDTSDK  onSuccess");
    }

    @Override
    public boolean IsWatching() {
        // The shared bridge turns this on at onADShow and off at onADClose.
        return m_unityBridge.IsWatching;
    }

    @Override
    public void onError(AdError adError) {
        // The bridge formats code and message into one string and sends it to Unity as OnADError.
        m_unityBridge.onADError(adError.getErrorCode(), adError.getErrorMsg());
    }

    @Override
    public void onADLoad() {
        // This is the only place adLoaded becomes true; ShowAD refuses to show until it does.
        adLoaded = true;
    }

    @Override
    public void onADCached() {
        // Also called by InitAD on reuse; the bridge ignores the ID and sends Unity an empty
        // OnADLoaded.
        m_unityBridge.onADLoaded(mPosID);
    }

    @Override
    public void onADClick() {
        Log.i("GDT", "onVideoClick");
    }

    @Override
    public void onReward() {
        m_unityBridge.onADReward();
    }

    @Override
    public void onReward(RewardResult result) {
        // A null result is sent as an empty string; otherwise the result's toString is forwarded
        // as OnADRewardWithResult.
        if (result == null)
            m_unityBridge.onADReward("");
        else
            m_unityBridge.onADReward(result.toString());
    }

    @Override
    public void onExtraReward(String info) {
        m_unityBridge.onExtraReward(info);
    }

    @Override
    public void onADPlay(TangramRewardADData tangramRewardADData) {
        Log.i("GDT", "onADPlay adID:" + tangramRewardADData.getAdId());
    }

    @Override
    public void onADComplete() {
        Log.i("GDT", "onVideoComplete");
    }

    @Override
    public void onADClose() {
        m_unityBridge.onADClose();
    }

    @Override
    public void onADExpose() {
        m_unityBridge.onADExpose();
    }

    @Override
    public void onADShow() {
        // Only marks the shared bridge as watching; nothing is sent to Unity.
        m_unityBridge.onADShow();
    }
}
