/*
 * Exercises the SDK classes under com.tencent.qgame once AppHost.start has initialised them. These
 * are Global's screen, device and permission queries, the battery watcher, QGTimer,
 * NetworkTypeTranlate's connectivity and route checks, storage broadcasts, APK install and patch
 * paths, ApkfileChecker and the native library directory. Results are mostly read from
 * AppHost.engineCalls, the ordered list of calls made into the engine, so checks look at its last
 * entry or count one exact call string. Every test calls start itself, which lets device state be
 * prepared beforehand and lets the last test look at state before the start.
 */
package com.tencent.qgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jaltalio.happymj.AppHost;
import com.jaltalio.happymj.HLMJMainActivity;
import com.tencent.qgame.apn.Global;
import com.tencent.qgame.apn.NetworkTypeTranlate;
import com.tencent.qgame.device.QGDeviceService;
import com.tencent.qgame.dir.ApkfileChecker;
import com.tencent.qgame.dir.InstallApk;
import com.tencent.qgame.timer.QGTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 9: TSDK (com.tencent.qgame), after the start has initialised it. */
@RunWith(RobolectricTestRunner.class)
public class TsdkTest {
    /**
     * The MIME type that marks an intent's data as an APK for the installer.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private HLMJMainActivity main;
    private Context app;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        app = AppHost.app();
    }

    private void start() {
        main = AppHost.start();
    }

    /**
     * Counts exact matches of the whole call string, arguments included.
     */
    private static long calls(String call) {
        return Collections.frequency(AppHost.engineCalls(), call);
    }

    @Test
    public void globalKnowsTheScreenTheAppAndTheDevice() {
        // The grant and the device ID are put in place before start() runs.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        start();
        DisplayMetrics metrics = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        assertEquals(metrics.widthPixels, Global.GetScreenWidth());
        assertEquals(metrics.heightPixels, Global.GetScreenHeight());
        assertEquals("1.0", Global.GetGameVersion());
        assertEquals(AppHost.PACKAGE, Global.GetPackageName());
        assertEquals("860000000000001", Global.GetDeviceIMEI());
        assertEquals(Build.VERSION.RELEASE, Global.GetSystemVersion());
        assertEquals(Build.MODEL, Global.GetDeviceName());
        assertTrue(Global.hasPermssions(Manifest.permission.READ_PHONE_STATE));
        // All given permissions must be granted: the missing CAMERA makes the pair answer false
        // even though PHONE alone answers true.
        assertFalse(Global.hasPermssions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA));
        // Resolves a host name and returns its dotted address as text.
        assertEquals("127.0.0.1", Global.GetAddrByName("localhost"));
    }

    @Test
    public void withoutThePhonePermissionTheImeiIsSixteenRandomDigits() {
        start();
        // Without READ_PHONE_STATE the value is exactly sixteen digits, one more than the
        // fifteen-digit ID the previous test reads from the device.
        assertTrue(Global.GetDeviceIMEI().matches("\\d{16}"));
    }

    @Test
    public void theBatteryWatcherRegistersOnceAndReportsThePercentage() {
        start();
        // Called twice, yet only one QGDeviceService receiver ends up registered for battery
        // changes.
        Global.OnSystemReady();
        Global.OnSystemReady();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertEquals(1, shadowOf(AppHost.app()).getReceiversForIntent(battery).stream()
                .filter(receiver -> receiver instanceof QGDeviceService).count());

        // Level 45 of scale 50 is reported as 45 × 100 / 50 = 90 percent.
        app.sendBroadcast(battery.putExtra("level", 45).putExtra("scale", 50));
        AppHost.idle();
        // A scale of 0 is reported as 100 rather than failing on the division.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 0));
        AppHost.idle();

        // The two battery reports must be the last two engine calls, in broadcast order.
        int size = AppHost.engineCalls().size();
        assertEquals("QGDeviceService.OnBetteryChange(90)", AppHost.engineCalls().get(size - 2));
        assertEquals("QGDeviceService.OnBetteryChange(100)", AppHost.engineCalls().get(size - 1));
    }

    @Test
    public void timersCallTheEngineEveryPeriodUntilKilled() throws Exception {
        start();
        // A 30 ms period fires quickly, while the very long second one must never fire during the
        // test.
        int first = QGTimer.setTimer(30);
        int second = QGTimer.setTimer(1_000_000);
        // Timer ids grow with each setTimer call.
        assertTrue(second > first);

        // The timer runs on its own time, so the test waits until at least three timeouts have
        // reached the engine.
        assertTrue(AppHost.await(() -> calls("QGTimer.onTimeoutEvent(" + first + ")") >= 3));
        QGTimer.killTimer(first);
        // The 100 ms wait and idle let a timeout already under way arrive before the count is
        // taken. The 200 ms later check then shows nothing fired after killTimer.
        Thread.sleep(100);
        AppHost.idle();
        long fired = calls("QGTimer.onTimeoutEvent(" + first + ")");
        Thread.sleep(200);
        AppHost.idle();
        assertEquals(fired, calls("QGTimer.onTimeoutEvent(" + first + ")"));
        assertEquals(0, calls("QGTimer.onTimeoutEvent(" + second + ")"));
        // Killed so no timer keeps running once the test ends.
        QGTimer.killTimer(second);
    }

    /** The device's one connected network becomes this one (none when it is down), then it broadcasts the change. */
    private void networks(NetworkInfo connected) {
        // For both mobile and Wi-Fi, the given info goes to its own type and a disconnected info
        // to the other, so at most one network looks up.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED);
            shadowOf(connectivity).setNetworkInfo(type, type == connected.getType() ? connected : down);
        }
        // Idling after the broadcast lets the receiver run before the caller asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    private static NetworkInfo network(int type, int subtype, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        // The APN name travels as the network info's extra info.
        shadowOf(info).setExtraInfo(apn);
        return info;
    }

    @Test
    public void connectivityChangesBringTheNetworkTypeAndCarrier() throws Exception {
        start();
        AppHost.newNetworkWatcher();
        // Before any connectivity change, both Wi-Fi identifiers read as the text NULL.
        assertEquals("NULL", NetworkTypeTranlate.GetWifiSSID());
        assertEquals("NULL", NetworkTypeTranlate.GetWifiBSSID());

        networks(network(ConnectivityManager.TYPE_WIFI, 0, "\"home\""));
        // Wi-Fi is reported as the pair (1, 0), and its SSID is then taken from WifiManager's
        // connection info.
        assertEquals("NetworkTypeTranlate.onNetworkInfoChange(1, 0)", last());
        assertEquals(app.getSystemService(WifiManager.class).getConnectionInfo().getSSID(), NetworkTypeTranlate.GetWifiSSID());
        // The traced pairs are EDGE with cmwap giving (2, 1), HSPA with 3gnet (3, 2) and LTE with
        // ctnet (5, 3).
        networks(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "cmwap"));
        assertEquals("NetworkTypeTranlate.onNetworkInfoChange(2, 1)", last());
        networks(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, "3gnet"));
        assertEquals("NetworkTypeTranlate.onNetworkInfoChange(3, 2)", last());
        networks(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "ctnet"));
        assertEquals("NetworkTypeTranlate.onNetworkInfoChange(5, 3)", last());
        // The getters return the last reported pair.
        assertEquals(5, NetworkTypeTranlate.getAPNType());
        assertEquals(3, NetworkTypeTranlate.getCarrierType());
        // GPRS gets the same first value as EDGE, and the APN internet gives 0.
        networks(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, "internet"));
        assertEquals("NetworkTypeTranlate.onNetworkInfoChange(2, 0)", last());

        NetworkInfo down = network(ConnectivityManager.TYPE_WIFI, 0, null);
        shadowOf(down).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        networks(down);
        // A disconnected network is reported as (0, 0).
        assertEquals("NetworkTypeTranlate.onNetworkInfoChange(0, 0)", last());
        assertTrue(NetworkTypeTranlate.IsDatalinkAvailable());
    }

    private static String last() {
        return AppHost.engineCalls().get(AppHost.engineCalls().size() - 1);
    }

    @Test
    public void theRouteTestConnectsToPort80AndCanBeCancelled() throws Exception {
        start();
        AppHost.newNetworkWatcher();
        try (ServerSocket server = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.2"))) {
            NetworkTypeTranlate.pingRoute("127.0.0.2");
            assertTrue(AppHost.await(() -> calls("NetworkTypeTranlate.onPingResult(true)") == 1));
        }
        NetworkTypeTranlate.pingRoute("127.0.0.3");
        assertTrue(AppHost.await(() -> calls("NetworkTypeTranlate.onPingResult(false)") == 1));

        // The task blocks NetworkTypeTranlate's own handler on a latch, so the next ping is still
        // queued when cancelRoute runs.
        CountDownLatch busy = new CountDownLatch(1);
        ((Handler) AppHost.getStatic(NetworkTypeTranlate.class, "mHandler")).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        NetworkTypeTranlate.pingRoute("127.0.0.3");
        NetworkTypeTranlate.cancelRoute();
        busy.countDown();
        Thread.sleep(300);
        // After the handler is freed and 300 ms pass, the false count is still one, so the
        // cancelled ping never reported.
        assertEquals(1, calls("NetworkTypeTranlate.onPingResult(false)"));
    }

    @Test
    public void storageBroadcastsUpdateTheSdCardPath() {
        start();
        // The SD path the engine expects is the external storage directory followed by HappyGame
        // and a slash.
        String sd = Environment.getExternalStorageDirectory().getPath() + "/HappyGame/";

        Uri mountPoint = Uri.fromFile(Environment.getExternalStorageDirectory());

        // A mount broadcast sets the SD path and then, as the last call, reports the card as
        // present.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, mountPoint));
        AppHost.idle();
        assertTrue(AppHost.engineCalls().contains("QGDir.setSDPath(" + sd + ")"));
        assertEquals("QGDir.notifySDState(true)", last());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, mountPoint));
        AppHost.idle();
        assertEquals("QGDir.notifySDState(false)", last());
    }

    @Test
    public void aFullInstallOpensTheInstallerWithAContentUri() throws Exception {
        start();
        File apk = new File(app.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());

        // With kill-after-install on, the install ends by killing this process, which the test
        // waits for.
        Global.SetKillSelfAfterInstall(true);
        Global.installApk(apk.getPath(), AppHost.PACKAGE, "full");
        assertTrue(AppHost.await(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));

        Intent install = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A file in the files directory is offered through the app's file provider under a files
        // path segment, with read permission granted to the installer.
        assertEquals(Uri.parse("content://com.jaltalio.happymj.TSDKFileProvider/files/update.apk"), install.getData());
        assertEquals(APK_TYPE, install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A file that does not exist makes install() return false.
        assertFalse(new InstallApk(main, AppHost.PACKAGE, apk.getPath() + ".missing", "full").install());
    }

    @Test
    public void aPatchInstallRestoresFromTheInstalledApk() throws Exception {
        start();
        File old = new File(app.getFilesDir(), "old.apk");
        File patch = new File(app.getFilesDir(), "update.patch");
        assertTrue(old.createNewFile());
        // Registers com.example.old as installed with old.apk as its source file.
        AppHost.install("com.example.old", old.getPath());

        // While the patch file does not exist, both a known and an unknown package fail without
        // any restore call.
        assertFalse(new InstallApk(main, "com.example.old", patch.getPath(), "patch").install());
        assertFalse(new InstallApk(main, "com.example.missing", patch.getPath(), "patch").install());
        assertTrue(AppHost.engineCalls().stream().noneMatch(call -> call.startsWith("InstallApk.restoreApk")));

        assertTrue(patch.createNewFile());
        // Once the patch exists, restoreApk gets the installed APK, a target under the cache's
        // HappyGameInstalls folder named after the package, and the patch. install() still returns
        // false, and nothing is started.
        assertFalse(new InstallApk(main, "com.example.old", patch.getPath(), "patch").install());
        String target = app.getCacheDir().getPath() + "/HappyGameInstalls/com.example.old";
        assertEquals("InstallApk.restoreApk(" + old.getPath() + ", " + target + ", " + patch.getPath() + ")", last());
        assertNull(AppHost.nextStarted());
    }

    /**
     * Each result that the host can give. CHECK_APK_FILE_ERR_NULL_PARAMS, _FILE_NOT_FOUND and
     * _MERGE are never given by syncCheckApkFile: a missing file is an unknown error.
     */
    @Test
    public void apkFilesAreCheckedForPackageAndSignature() throws Exception {
        start();
        File keys = new File(app.getFilesDir(), "keys.jks");
        // Both keys go into one keystore under the aliases app and other.
        key(keys, "app");
        key(keys, "other");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        // The app's recorded signature becomes the certificate of alias app, so only APKs signed
        // with that key match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(AppHost.PACKAGE).signatures =
                new Signature[] {new Signature(store.getCertificate("app").getEncoded())};

        // The right package signed with the right key passes.
        assertEquals(ApkfileChecker.CHECK_APK_FILE_SUC, check(signed(apk(AppHost.PACKAGE), keys, "app")));
        assertEquals(ApkfileChecker.CHECK_APK_FILE_ERR_ACTIVITY_NAME, check(signed(apk("com.example.other"), keys, "app")));
        assertEquals(ApkfileChecker.CHECK_APK_FILE_ERR_SIGNATURE, check(signed(apk(AppHost.PACKAGE), keys, "other")));
        // A wrong package and a wrong signer are both reported, the two error flags combined with
        // OR.
        assertEquals(ApkfileChecker.CHECK_APK_FILE_ERR_ACTIVITY_NAME | ApkfileChecker.CHECK_APK_FILE_ERR_SIGNATURE,
                check(signed(apk("com.example.other"), keys, "other")));
        // An archive whose manifest cannot be parsed is a parse error, while an unsigned APK and a
        // missing file are unknown errors.
        assertEquals(ApkfileChecker.CHECK_APK_FILE_ERR_FAILED_PARSE_APK, check(signed(notApk(), keys, "app")));
        assertEquals(ApkfileChecker.CHECK_APK_FILE_ERR_UNKNOWN, check(apk(AppHost.PACKAGE)));
        assertEquals(ApkfileChecker.CHECK_APK_FILE_ERR_UNKNOWN, check(new File(app.getFilesDir(), "none.apk")));

        // The asynchronous form sends its result to the engine, here OnApkCheckRet(1) for a right
        // signer on the wrong package.
        new ApkfileChecker(main, signed(apk("com.example.other"), keys, "app").getPath()).asynCheckApkFileValidity();
        assertTrue(AppHost.await(() -> AppHost.engineCalls().contains("ApkfileChecker.OnApkCheckRet(1)")));
    }

    private int check(File apk) {
        return new ApkfileChecker(main, apk.getPath()).syncCheckApkFile();
    }

    /**
     * Gives each archive built in a test its own file name.
     */
    private int serial;

    private File apk(String packageName) throws Exception {
        File apk = new File(app.getFilesDir(), "app" + serial++ + ".apk");
        // aapt, found through the PATH, packs the app's manifest and resources with the package
        // renamed, linking against the framework resources at that path.
        run("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "--rename-manifest-package", packageName,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        return apk;
    }

    private File notApk() throws Exception {
        // A zip that opens as an archive but whose manifest entry is plain text, so parsing it
        // fails.
        File file = new File(app.getFilesDir(), "text" + serial++ + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("not a binary manifest".getBytes());
        }
        return file;
    }

    private static void key(File keys, String alias) throws Exception {
        // Generates an RSA key pair under the alias, with the same password for store and key.
        run(tool("keytool"), "-genkeypair", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret",
                "-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-validity", "365");
    }

    private static File signed(File apk, File keys, String alias) throws Exception {
        // Signs the APK in place and returns the same file.
        run(tool("jarsigner"), "-keystore", keys.getPath(), "-storepass", "secret", apk.getPath(), alias);
        return apk;
    }

    private static String tool(String name) {
        // Uses the tools of the JDK running the tests.
        return System.getProperty("java.home") + "/bin/" + name;
    }

    private static void run(String... command) throws Exception {
        // Error output is merged and read to the end before waitFor, so the child cannot stall on
        // a full pipe. The output becomes the failure message when the exit code is not 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    @Test
    public void theNativeLibraryDirIsKnownOnceTheStartSetsTheAppInfo() {
        // Before the start the directory is an empty string.
        assertEquals("", TSDK4CSharpHelper.getNativeLibraryDir());
        start();
        assertEquals(app.getApplicationInfo().nativeLibraryDir, TSDK4CSharpHelper.getNativeLibraryDir());
    }
}
