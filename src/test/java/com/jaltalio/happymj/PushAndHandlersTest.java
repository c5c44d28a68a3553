/*
 * Checks push calls, the receiver and entry activity that outside SDKs reach, and the update-check
 * observer's callbacks. Each test starts a new process and activity. Push and SDK results are read
 * as the newest line logged under a tag. Update results are read as the last six engine messages.
 */
package com.jaltalio.happymj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jaltalio.happymj.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 7: push calls and the SDK handlers. */
@RunWith(RobolectricTestRunner.class)
public class PushAndHandlersTest {
    private HLMJMainActivity main;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        main = AppHost.start();
    }

    /**
     * The newest line for a tag; a tag with no lines throws, which fails the test.
     */
    private static String last(String tag) {
        List<String> logs = AppHost.logs(tag);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void theAccountIsBoundAndTheAnswerLogged() {
        // The account appears both in the bind call and as the only entry in the accounts list.
        main.RegistWithGameuin("10001");

        assertTrue(AppHost.logs("XGPush").contains("appendAccount(10001) accounts=[10001]"));
        assertTrue(last("TPush").startsWith("注册帐号成功，设备token为："));
    }

    @Test
    public void tagsLocalNotificationsAndTheTpnsChannel() {
        main.CleanPushTags();
        // The argument is a number the test does not fix, so it is matched by pattern.
        assertTrue(last("XGPush").matches("cleanTags\\(cleanTags:\\d+\\)"));
        main.ClearLocalPush();
        assertEquals("clearLocalNotifications()", last("XGPush"));
        main.DisableTpns();
        assertEquals("enableTpnsChannel(false)", last("XGPush"));

        // Pausing the activity is expected to tell the push client it stopped, naming the
        // activity.
        AppHost.controller(main).pause();
        assertEquals("onActivityStoped(HLMJMainActivity)", last("XGPush"));
    }

    @Test
    public void aPushedMessageReachesTheMeizuReceiver() throws Exception {
        Intent pushed = new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message", "hello");

        // Android's part: the receivers that the manifest declares for the broadcast get it.
        List<ResolveInfo> receivers = AppHost.app().getPackageManager().queryBroadcastReceivers(pushed, 0);
        // The first resolved receiver must be MZReceiver, which shows the manifest declares it for
        // this action. Each receiver is then built with its no-argument constructor and called
        // directly.
        assertEquals(MZReceiver.class.getName(), receivers.get(0).activityInfo.name);
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(AppHost.app(), pushed);
        }

        assertEquals("onMessage(hello)", last("MzPush"));
    }

    @Test
    public void weChatsIntentIsTakenAndTheEntryFinishes() {
        // An explicit intent into the app's package, carrying command type 1 as an extra.
        Intent fromWeChat = new Intent().setClassName(AppHost.PACKAGE, WXEntryActivity.class.getName()).putExtra("_wxapi_command_type", 1);

        WXEntryActivity entry = (WXEntryActivity) AppHost.launch(fromWeChat);

        // The entry finishes during launch, after logging its intent, whose text names the
        // component.
        assertTrue(entry.isFinishing());
        assertTrue(last("MSDK").startsWith("WXEntry Intent {"));
        assertTrue(last("MSDK").contains(".wxapi.WXEntryActivity"));
    }

    @Test
    public void updateCheckResultsReachTheEngine() {
        SaveUpdateDemoObserver observer = new SaveUpdateDemoObserver();
        observer.OnCheckNeedUpdateInfo(1048576, "new tiles", 2048, 1, "https://example.com/u.apk", 2);
        observer.OnCheckNeedUpdateInfo(1048576, "new tiles", 2048, 0, "https://example.com/u.apk", 2);
        observer.OnDownloadAppStateChanged(4, 0, "");
        observer.OnDownloadAppStateChanged(3, 0, "");
        observer.OnDownloadAppStateChanged(5, 17, "network");
        observer.OnDownloadYYBProgressChanged("u", 512, 2048);
        observer.OnDownloadYYBProgressChanged("u", 2048, 2048);
        observer.OnDownloadYYBStateChanged("u", 4, 0, "");
        observer.OnDownloadYYBStateChanged("u", 5, 23, "disk");

        List<String> engine = AppHost.engine();
        // Nine calls give six messages. One of the two update infos is sent. App state 4 gives
        // progress:100, state 3 gives nothing, and state 5 gives downloadfail with its code. YYB
        // progress 512 of 2048 gives 25, while 2048 of 2048 gives 99, not 100. YYB state 4 gives
        // nothing and state 5 gives downloadfail:23.
        assertEquals(java.util.Arrays.asList(
                "JavaCallbackObject.OnNotifySaveUpdateInfo(updateMethod^2;newApkSize^1048576;newFeature^new tiles;patchSize^2048;updateDownloadUrl^https://example.com/u.apk)",
                "JavaCallbackObject.OnNotifyDownloadProgress(progress:100)",
                "JavaCallbackObject.OnNotifyDownloadProgress(downloadfail:17)",
                "JavaCallbackObject.OnNotifyDownloadProgress(progress:25)",
                "JavaCallbackObject.OnNotifyDownloadProgress(progress:99)",
                "JavaCallbackObject.OnNotifyDownloadProgress(downloadfail:23)"),
                engine.subList(engine.size() - 6, engine.size()));
    }
}
