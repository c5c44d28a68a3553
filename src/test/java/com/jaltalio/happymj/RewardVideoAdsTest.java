/*
 * Checks reward video ads from enabling the SDK to showing an ad. enable() starts the activity and
 * waits for the SDK init on its background thread. init() makes the engine's InitRewardVideoAD
 * call for a position, and ShowRewardVideoAD shows the ad. Assertions count engine messages and
 * lines logged under the ad tags to tell whether an ad was loaded, answered from the cache, shown,
 * expired or cleared. The controller is held in a static field of the activity and read by
 * reflection; a new process per test gives each test a fresh one.
 */
package com.jaltalio.happymj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jaltalio.happymj.RewardVideo.GDTRewardVideoADController;
import com.qq.e.adnet.ProductConfig;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.TangramRewardAD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 6: reward video ads through the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdsTest {
    /**
     * Ads for this position get the reward tips and follow the game's sound; OTHER_POSITION gets
     * neither.
     */
    private static final String POSITION = "5053995227022958";
    private static final String OTHER_POSITION = "7000000000000001";

    private HLMJMainActivity main;

    /**
     * Only the process is reset here; each test calls enable() itself, some after setting device
     * values that must exist before start.
     */
    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    /** The start, then the engine enables this ad SDK and waits for it. */
    private void enable() throws Exception {
        main = AppHost.start();
        main.EnableAdsSdk(1);
        // Enabling runs on its own thread, so the test waits for its end line before going on.
        assertTrue(AppHost.await(() -> AppHost.logs("HLMJ").contains("GDT init end")));
    }

    /** The engine's call: the position is its second argument. */
    private void init(String position) {
        // The other arguments are fixed; the logs checked later expect appid 1110 and openid.
        main.InitRewardVideoAD("1110", position, "openid", "wxappid", 1, 0, "1|2", 1, "{\"reward\":1}");
    }

    private long count(String message) {
        // An exact match, so a message with arguments must be given whole.
        return AppHost.engine().stream().filter(message::equals).count();
    }

    @Test
    public void enablingCreatesOneControllerOnItsOwnThreadAndInitialisesTheSdk() throws Exception {
        enable();
        Object controller = AppHost.getStatic(HLMJMainActivity.class, "m_adController");
        assertTrue(AppHost.logs("GDT").contains("InitGDTSDK  onSuccess"));

        // SDK 3 is refused as removed. Enabling 1 again keeps the same controller and does not
        // init again, so there is one end line. The sleep gives a second init time to show up
        // before counting.
        main.EnableAdsSdk(3);
        main.EnableAdsSdk(1);
        Thread.sleep(200);
        assertSame(controller, AppHost.getStatic(HLMJMainActivity.class, "m_adController"));
        assertTrue(AppHost.logs("GDT").contains("this sdk had been removed, enable failed: 3"));
        assertEquals(1, AppHost.logs("HLMJ").stream().filter("GDT init end"::equals).count());
    }

    @Test
    public void theLocationGoesWithTheDeviceValuesGatheredOnce() throws Exception {
        // Device values are set before enable so they are read at start. Changing the subscriber
        // id later does not reach the second settings line, so the values are gathered once.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setImei(0, "860000000000002");
        shadowOf(phone).setSubscriberId("460001234567890");
        Settings.System.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        enable();

        // SetLBSInfo(113.25, 23.125) logs 309=23.125 and 310=113.25: the second argument goes to
        // 309 and the first to 310. The next call passes 0.0 as the second argument, yet 309 keeps
        // 23.125.
        main.SetLBSInfo(113.25, 23.125, 1);
        shadowOf(phone).setSubscriberId("460009999999999");
        main.SetLBSInfo(114.5, 0.0, 1);

        List<String> settings = AppHost.logs("AdSDK");
        String device = "101=860000000000001, 102=860000000000002, 104=460001234567890, 110=860000000000001, 115=a1b2c3";
        // The last two AdSDK lines are the two settings, in call order.
        assertEquals("setDeviceInfoSetting {" + device + ", 309=23.125, 310=113.25}", settings.get(settings.size() - 2));
        assertEquals("setDeviceInfoSetting {" + device + ", 309=23.125, 310=114.5}", settings.get(settings.size() - 1));
    }

    @Test
    public void anAdIsLoadedOnceAndAnsweredFromTheCacheUntilShown() throws Exception {
        enable();
        init(POSITION);
        assertEquals(1, count("JavaCallbackObject.OnADLoaded()"));
        assertEquals(1, AppHost.logs("AdSDK").stream().filter(log -> log.equals("setLoadAdParams(WeiXin, openid)")).count());

        // Not yet shown, so the second init is answered from the cache: OnADLoaded is sent again,
        // a Callback line is logged, and load parameters are not set again.
        init(POSITION);
        assertEquals(2, count("JavaCallbackObject.OnADLoaded()"));
        assertTrue(AppHost.logs("GDT").contains("Callback, appid = 1110 PosID = " + POSITION));

        main.ShowRewardVideoAD(POSITION, 1);
        AppHost.idle();
        // Once the ad has been shown and closed, init loads again on the same ad object, so
        // setLoadAdParams is still logged only once.
        init(POSITION);
        assertEquals(3, count("JavaCallbackObject.OnADLoaded()"));
        assertTrue(AppHost.logs("GDT").contains("begin loadAD only , appid = 1110 PosID = " + POSITION));
        assertEquals(1, AppHost.logs("AdSDK").stream().filter(log -> log.startsWith("setLoadAdParams")).count());
    }

    @Test
    public void showingPlaysTheAdWithTheGamesSoundAndRewards() throws Exception {
        enable();
        init(POSITION);
        // Sound is off before showing; for POSITION the video volume follows it.
        main.SetMusicOn(false);

        // Expose and reward arrive at once, but the close waits on the main looper, so the ad
        // counts as watched until idle runs.
        main.ShowRewardVideoAD(POSITION, 1);

        assertTrue(AppHost.logs("AdSDK").contains("setVideoVolumeOn(false)"));
        assertTrue(AppHost.logs("AdSDK").contains("setLeftTopTips(观看视频%d秒后，可获得奖励, 可领取奖励)"));
        assertTrue(AppHost.engine().contains("JavaCallbackObject.OnADExpose()"));
        assertTrue(AppHost.engine().contains("JavaCallbackObject.OnADRewardWithResult(RewardResult{posId=" + POSITION + "})"));
        assertTrue(main.IsADSWatching(1));
        assertFalse(AppHost.engine().contains("JavaCallbackObject.OnADClose()"));

        AppHost.idle();
        assertTrue(AppHost.engine().contains("JavaCallbackObject.OnADClose()"));
        assertFalse(main.IsADSWatching(1));
    }

    @Test
    public void otherPositionsGetNoTipsAndKeepTheSound() throws Exception {
        enable();
        init(OTHER_POSITION);
        main.ShowRewardVideoAD(OTHER_POSITION, 1);

        assertTrue(AppHost.logs("AdSDK").contains("setVideoVolumeOn(true)"));
        assertFalse(AppHost.logs("AdSDK").stream().anyMatch(log -> log.startsWith("setLeftTopTips")));
    }

    @Test
    public void aShownExpiredOrUnknownAdIsNotShown() throws Exception {
        enable();
        init(POSITION);
        init(OTHER_POSITION);
        main.ShowRewardVideoAD(POSITION, 1);
        AppHost.idle();

        // POSITION was already shown and closed, so showing it again asks the engine to reload.
        main.ShowRewardVideoAD(POSITION, 1);
        assertEquals(1, count("JavaCallbackObject.ReLoadAds()"));

        // Advancing by exactly VALIDITY_MS makes the OTHER_POSITION ad expired, giving the second
        // reload.
        AppHost.idleFor(TangramRewardAD.VALIDITY_MS);
        main.ShowRewardVideoAD(OTHER_POSITION, 1);
        assertEquals(2, count("JavaCallbackObject.ReLoadAds()"));

        // An unknown position has no loaded ad, so an init error is reported; across the test,
        // only the first show exposes an ad.
        main.ShowRewardVideoAD("unknown", 1);
        assertTrue(AppHost.engine().contains("JavaCallbackObject.AdsInitError(!adLoaded or rewardAD == null)"));
        assertEquals(1, count("JavaCallbackObject.OnADExpose()"));
    }

    @Test
    public void clearingTheCacheMakesTheNextInitCreateAFreshAd() throws Exception {
        enable();
        init(POSITION);
        // Clearing the cache makes the next init build a new ad, which sets its load parameters
        // again, for a count of 2.
        main.ClearRewardVideoCache(1);
        init(POSITION);

        assertEquals(2, AppHost.logs("AdSDK").stream().filter(log -> log.startsWith("setLoadAdParams")).count());
    }

    @Test
    public void debugEnvironmentAndSdkErrors() throws Exception {
        enable();
        // Debug mode is expected to switch on all three ProductConfig test flags.
        main.EnableADSDebugEnv(1);
        assertTrue(ProductConfig.testHippyJsBundleServerOn && ProductConfig.testHippyTemplateServerOn && ProductConfig.testAdCgiOn);

        GDTRewardVideoADController controller = (GDTRewardVideoADController) AppHost.getStatic(HLMJMainActivity.class, "m_adController");
        // The error is passed straight to the controller, which forwards its code and message in
        // one engine message.
        controller.onError(new AdError(5004, "no fill"));
        assertTrue(AppHost.engine().contains("JavaCallbackObject.OnADError(onError, error code: 5004, error msg: no fill)"));
    }
}
