package com.jaltalio.happymj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.jaltalio.happymj.RewardVideo.IBaseADController;
import com.tencent.qgame.TSDK4CSharpHelper;
import com.tencent.qgame.apn.Global;
import com.tencent.qgame.apn.NetworkTypeTranlate;
import com.tencent.qgame.device.QGDeviceService;
import com.tencent.qgame.dir.QGDir;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Plays Android's part for the app under Robolectric, and no more: it sends the launcher intent,
 * builds each activity that the app starts (an alias resolved through the PackageManager), fires
 * the splash video's surface callbacks, lets the media framework know the video, runs the main
 * looper, and reads what reached the engine stand-ins.
 */
public final class AppHost {
    public static final String PACKAGE = "com.jaltalio.happymj";
    public static final int VIDEO_MS = 1000;

    private static final List<ActivityController<? extends Activity>> live = new ArrayList<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The whole start, from the launcher intent to the main activity that the app leaves up. */
    public static HLMJMainActivity start() {
        return (HLMJMainActivity) run(launcherIntent());
    }

    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(PACKAGE);
    }

    /** Starts the intent, then each activity that the app starts in turn; returns the last one. */
    public static Activity run(Intent next) {
        knowVideo(VIDEO_MS);
        Activity activity = null;
        while (next != null) {
            activity = launch(next);
            if (activity instanceof VideoActivity) {
                surfaceCreated((VideoActivity) activity);
                idleFor(VIDEO_MS);
            }
            next = nextStarted();
        }
        return activity;
    }

    /** The start up to the splash video's activity, before its surface exists. */
    public static VideoActivity toVideo() {
        Activity activity = launch(launcherIntent());
        while (!(activity instanceof VideoActivity)) {
            activity = launch(nextStarted());
        }
        return (VideoActivity) activity;
    }

    /** Delivers a new intent to a running activity, as Android does for a single-task activity. */
    public static void newIntent(Activity activity, Intent intent) {
        controller(activity).newIntent(intent);
        idle();
    }

    public static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : live) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " is not running");
    }

    /** Waits up to five seconds for work on other threads, running the main looper meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** The device's media framework knows the video and plays it for this long. */
    public static void knowVideo(int ms) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Starts the activity that the intent names or resolves to, as Android would. */
    public static Activity launch(Intent intent) {
        try {
            ComponentName component = intent.getComponent() != null
                    ? intent.getComponent() : intent.resolveActivity(app().getPackageManager());
            ActivityInfo info = app().getPackageManager().getActivityInfo(component, 0);
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
            live.add(controller);
            controller.create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            idle();
            return controller.get();
        } catch (Exception e) {
            throw new AssertionError("cannot start " + intent, e);
        }
    }

    /** Another app installed on the device, its APK at sourceDir. */
    public static void install(String packageName, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = sourceDir;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs the main looper's due work, then ends the activities that finished. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        endFinished();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        endFinished();
    }

    private static void endFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(live)) {
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            live.remove(controller);
            if (activity instanceof VideoActivity) {
                SurfaceHolder holder = holder((VideoActivity) activity);
                for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
            }
            controller.destroy();
        }
    }

    public static SurfaceView surface(VideoActivity video) {
        ViewGroup content = video.findViewById(android.R.id.content);
        return (SurfaceView) content.getChildAt(0);
    }

    private static SurfaceHolder holder(VideoActivity video) {
        return shadowOf(surface(video)).getFakeSurfaceHolder();
    }

    public static void surfaceCreated(VideoActivity video) {
        SurfaceHolder holder = holder(video);
        for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** What reached the engine stand-in: the messages of UnitySendMessage, as "object.method(message)". */
    public static List<String> engine() {
        return logs("Unity").stream().filter(message -> message.matches("(?s)\\w+\\.\\w+\\(.*\\)")).collect(Collectors.toList());
    }

    /** The engine's native calls, as "Class.method(arguments)". */
    public static List<String> engineCalls() {
        return logs("Engine");
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The app's static state as a new process has it, so that each test starts the app afresh in
     * the one Robolectric sandbox that the engine's native libraries allow.
     */
    public static void newProcess() throws Exception {
        live.clear();
        setStatic(HLMJMainActivity.class, "isFirst", false);
        setStatic(HLMJMainActivity.class, "m_adController", null);
        setStatic(HLMJMainActivity.class, "IsMusicOn", true);
        setStatic(JumpActivity.class, "s_hasCreateMainActivity", false);
        InfoCacheUtil.m_cacheMap.clear();
        ((List<?>) getStatic(MarketAppJumpUtil.class, "MARKET_APK_SORTED_LIST")).clear();
        IBaseADController.m_unityBridge.IsWatching = false;
        setStatic(Global.class, "instance", newInstance(Global.class));
        Global.ms_bKillSelfAfterInstall = false;
        TSDK4CSharpHelper.mAppInfo = null;
        setStatic(QGDir.class, "instance", null);
        setStatic(QGDeviceService.class, "bHasRegister", false);
        ((java.util.Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    /**
     * TSDK's network watcher as a new process creates it in the start (its class is set up once
     * per sandbox): call it after start().
     */
    public static void newNetworkWatcher() throws Exception {
        ((HandlerThread) getStatic(NetworkTypeTranlate.class, "mNotUIthread")).quit();
        setStatic(NetworkTypeTranlate.class, "mNotUIthread", new HandlerThread("RouteTest"));
        setStatic(NetworkTypeTranlate.class, "networkType", 5);
        setStatic(NetworkTypeTranlate.class, "carrierType", 0);
        setStatic(NetworkTypeTranlate.class, "sWifiInfo", null);
        setStatic(NetworkTypeTranlate.class, "instance", newInstance(NetworkTypeTranlate.class));
    }

    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static Object getField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
