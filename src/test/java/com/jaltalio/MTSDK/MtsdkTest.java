/*
 * Tests the MTHelper, ApnHelper and InstallApk classes against the main activity that a full app
 * start leaves up under Robolectric. Before each test, newProcess resets the app's static state
 * and grants phone-state permission. start() then runs the launch and calls MTHelper.Init with a
 * 1280 by 720 screen, the size GetScreenWidth and GetScreenHeight later answer. Device, telephony,
 * connectivity, storage and package values are set on Robolectric shadows. Results are read back
 * from MTHelper, the started-activity queue, files on disk or the engine-call log that AppHost
 * collects. TelephonyProvider stands in for the APN table, so APN lookups and the preferred-APN
 * update can be checked.
 */
package com.jaltalio.MTSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jaltalio.happymj.AppHost;
import com.jaltalio.happymj.HLMJMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/** Job 10: MTSDK (com.jaltalio.MTSDK), on the activity as the start creates it. */
@RunWith(RobolectricTestRunner.class)
public class MtsdkTest {
    /**
     * Set by start() or by the hall test's own run, and stays null in a test until one of them
     * runs.
     */
    private HLMJMainActivity main;
    private Context app;
    /**
     * The shadowed telephony service; tests set its ids, SIM operator and SIM state through
     * shadowOf before MTHelper reads them.
     */
    private TelephonyManager phone;

    @Before
    public void newProcess() throws Exception {
        // Must come first, so that the application and every static field the app keeps start as a
        // fresh process would have them.
        AppHost.newProcess();
        app = AppHost.app();
        phone = app.getSystemService(TelephonyManager.class);
        // Granted before any start, so the phone-state reads made during and after Init run with
        // the permission present.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void start() {
        main = AppHost.start();
        // Init follows the start because it needs the main activity; 1280 and 720 are the values
        // the screen-size getters return later.
        MTHelper.Init(main, 1280, 720);
    }

    /**
     * Newest entry of the engine-call log; with an empty log, size() - 1 is -1 and the list's get
     * throws.
     */
    private static String last() {
        return AppHost.engineCalls().get(AppHost.engineCalls().size() - 1);
    }

    @Test
    public void startedFromTheHallTheLoginDataIsKept() {
        // One ticket per extra name, ticket i holding the single byte i, so each index read back
        // can be told from the others.
        byte[][] tickets = new byte[7][];
        String[] names = {"a8", "d3_gtkey_st", "d3_st", "d3a_gtkey_st", "d3a_st", "encrypt_auth", "encrypt_d3_auth"};
        Intent fromHall = AppHost.launcherIntent()
                .putExtra("KEY_START_FROM_HALL", true)
                .putExtra("KEY_CURACCOUNT", 12345L)
                .putExtra("KEY_CUR_PWD", new byte[] {9, 9})
                .putExtra("sid", "session");
        for (int i = 0; i < names.length; i++) {
            tickets[i] = new byte[] {(byte) i};
            fromHall.putExtra(names[i], tickets[i]);
        }
        // run follows every activity the app starts from this intent, and the cast holds only if
        // the last one is the main activity.
        main = (HLMJMainActivity) AppHost.run(fromHall);

        MTHelper.Init(main, 1280, 720);

        // Init passes 1 to nativeInit for a start from the hall; the next test shows 0 for a plain
        // start.
        assertEquals("MTHelper.nativeInit(1)", last());
        // getByteArray(i) answers the tickets in the order of names: index 0 is a8, index 6
        // encrypt_d3_auth, and index 7, one past the end, gives null.
        for (int i = 0; i < names.length; i++) {
            assertArrayEquals(tickets[i], MTHelper.getByteArray(i));
        }
        assertNull(MTHelper.getByteArray(7));
        assertArrayEquals(new byte[] {9, 9}, MTHelper.GetMd5Pwd());
        // The account arrives as the long 12345 and comes back as the string "12345".
        assertEquals("12345", MTHelper.GetAccount());
        assertEquals("session", MTHelper.SID);
        assertTrue(MTHelper.IsStartedFromHall());
        // GetMbSt is ticket 4 (d3a_st) and GetMbEncryptData ticket 6 (encrypt_d3_auth), the same
        // arrays that getByteArray serves by index.
        assertArrayEquals(tickets[4], MTHelper.GetMbSt());
        assertArrayEquals(tickets[6], MTHelper.GetMbEncryptData());
        assertEquals(1, MTHelper.GetLaunchType());
        assertEquals("KEY_REPORT_CHID", MTHelper.GetHallChid());
    }

    @Test
    public void startedOtherwiseTheEngineIsToldSo() {
        start();
        assertEquals("MTHelper.nativeInit(0)", last());
        assertFalse(MTHelper.IsStartedFromHall());
    }

    @Test
    public void deviceQueries() {
        // Set before start, so any read made during the start or Init already sees these values.
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setSimOperatorName("CMCC");
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        shadowOf(vibrator).setHasVibrator(true);
        start();

        assertTrue(MTHelper.IsSupportVibrate());
        MTHelper.PlayVibrate();
        // A single PlayVibrate call runs the vibrator for 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertEquals("460001234567890", MTHelper.GetDeviceIMSI());
        assertEquals("860000000000001", MTHelper.GetDeviceIMEI());
        assertEquals("CMCC", MTHelper.GetSimOperatorName());
        assertTrue(MTHelper.IsCanUseSIMCard());
        assertTrue(MTHelper.IsCanUseSDCard());
        assertEquals("1.0", MTHelper.GetGameVersion());
        // The root path is built as /data/data/ followed by the package name.
        assertEquals("/data/data/" + AppHost.PACKAGE, MTHelper.GetRootPath());
        assertEquals(AppHost.PACKAGE, MTHelper.GetPackageName());
        assertEquals(Build.MODEL, MTHelper.GetDeviceName());
        assertEquals(Build.VERSION.RELEASE, MTHelper.GetSystemVersion());
        assertEquals(Locale.getDefault().getLanguage(), MTHelper.getCurrentLanguage());
        assertEquals(1280, MTHelper.GetScreenWidth());
        assertEquals(720, MTHelper.GetScreenHeight());
        // GetCurrentTime answers milliseconds since the epoch; a minute's slack covers the test's
        // own run time.
        assertTrue(Math.abs(System.currentTimeMillis() - MTHelper.GetCurrentTime()) < 60_000);
        assertEquals(app.getFilesDir().getAbsolutePath(), MTHelper.GetSaveFilePath());
        assertEquals("no authority", MTHelper.GetWifiMacAddress());
        // Compared with the WifiManager's own RSSI rather than a constant, so the test holds
        // whatever the shadow reports.
        assertEquals(app.getSystemService(android.net.wifi.WifiManager.class).getConnectionInfo().getRssi(), MTHelper.GetWifiRssi());

        // OpenURL starts an activity whose intent data is the URL as given.
        MTHelper.OpenURL("https://example.com/help");
        assertEquals(Uri.parse("https://example.com/help"), AppHost.nextStarted().getData());
    }

    @Test
    public void missingDeviceValuesGiveSixteenRandomDigitsAndNoSdCardOrSim() {
        // With no ids and no SIM or SD card, each id falls back to exactly sixteen random digits,
        // so only the pattern can be checked.
        shadowOf(phone).setSubscriberId(null);
        shadowOf(phone).setDeviceId(null);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start();

        assertTrue(MTHelper.GetDeviceIMSI().matches("\\d{16}"));
        assertTrue(MTHelper.GetDeviceIMEI().matches("\\d{16}"));
        assertFalse(MTHelper.IsCanUseSIMCard());
        assertFalse(MTHelper.IsCanUseSDCard());
    }

    @Test
    public void theChannelIsTheManifestsNumber() throws Exception {
        start();
        // GetChannel reads the CHANNEL meta-data of the test manifest as a number, here 10001.
        assertEquals(10001, MTHelper.GetChannel());

        // The package manager's mutable record, so metaData edits reach later GetChannel calls
        // without restarting the app.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(AppHost.PACKAGE).applicationInfo;
        // A non-numeric value gives -1, and so does a removed key.
        info.metaData.putString("CHANNEL", "tencent");
        assertEquals(-1, MTHelper.GetChannel());
        info.metaData.remove("CHANNEL");
        assertEquals(-1, MTHelper.GetChannel());
    }

    /** The device's networks: this one connected, the other of Wi-Fi and mobile down. */
    private void connect(int type, String apn) {
        // Builds both mobile and Wi-Fi entries: each has detailed state CONNECTED and the same
        // extra info (the APN name), but only the chosen type gets state CONNECTED and becomes the
        // active network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (int each : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo.State state = each == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, each, 0, true, state);
            shadowOf(info).setExtraInfo(apn);
            // The type name is written by reflection, so getTypeName answers WIFI or MOBILE to
            // match the type.
            ReflectionHelpers.setField(info, "mTypeName", each == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(connectivity).setNetworkInfo(each, info);
            if (each == type) {
                shadowOf(connectivity).setActiveNetworkInfo(info);
            }
        }
    }

    @Test
    public void theNetworkTypeFollowsWifiOrTheOperatorOfTheSim() {
        start();
        // With Wi-Fi active, GetNetworkType answers 1 and IsWifiActive is true, whatever the SIM.
        connect(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(1, MTHelper.GetNetworkType());
        assertTrue(MTHelper.IsWifiActive());

        connect(ConnectivityManager.TYPE_MOBILE, "cmnet");
        // On mobile the type follows the IMSI's five-digit prefix: 46007 gives 3, 46001 gives 2,
        // 46003 gives 4, and the unlisted 46099 falls back to 0.
        String[] imsi = {"46007", "46001", "46003", "46099"};
        int[] types = {3, 2, 4, 0};
        for (int i = 0; i < imsi.length; i++) {
            shadowOf(phone).setSubscriberId(imsi[i] + "1234567890");
            // The prefix is the assertion message, so a failing case names itself.
            assertEquals(imsi[i], types[i], MTHelper.GetNetworkType());
        }
    }

    /** Plays the system's APN table, content://telephony/carriers, with its preferred APN. */
    public static class TelephonyProvider extends ContentProvider {
        /**
         * Rows are {_id, apn, proxy}; preferred holds the _id of the preferred row. Both are
         * static, so the test body and the provider instance share them.
         */
        static final List<Object[]> apns = new ArrayList<>();
        static Object preferred;

        @Override
        public boolean onCreate() {
            // onCreate empties both, so each setupContentProvider starts with an empty table;
            // tests add rows after registering the provider.
            apns.clear();
            preferred = null;
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "apn", "proxy"});
            for (Object[] apn : apns) {
                // A path ending in preferapn selects only the row whose _id equals preferred; any
                // other query matches the apn column against selectionArgs[0], so such queries
                // need at least one selection argument.
                boolean wanted = uri.getPath().endsWith("preferapn") ? apn[0].equals(preferred) : apn[1].equals(selectionArgs[0]);
                if (wanted) {
                    cursor.addRow(apn);
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Storing apn_id as the preferred row is how the test sees the effect of setApnType;
            // one row is reported as changed.
            preferred = values.getAsString("apn_id");
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void apnNamesGiveTheirTypes() {
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        // Both rows share the name #777; row 1 has a proxy and row 2 none, so the preferred row
        // decides the type.
        TelephonyProvider.apns.add(new Object[] {"1", "#777", "10.0.0.200"});
        TelephonyProvider.apns.add(new Object[] {"2", "#777", ""});
        start();
        ApnHelper apn = new ApnHelper(main);

        connect(ConnectivityManager.TYPE_WIFI, null);
        // Wi-Fi gives type 8 and the string wifi through both MTHelper and ApnHelper.
        assertEquals(8, MTHelper.GetAPNType());
        assertEquals("wifi", MTHelper.GetAPNTypeStr());
        assertEquals(8, apn.getApnType());

        // Each name is sent upper-cased, so matching must ignore case. The types are single bits:
        // cmnet is 2 (1 << 1) and 3gwap is 16384 (1 << 14). other gives 0.
        String[] names = {"cmwap", "cmnet", "uniwap", "uninet", "wap", "net", "ctwap", "ctnet", "3gwap", "3gnet", "other"};
        int[] types = {4, 2, 32, 16, 128, 64, 512, 256, 16384, 8192, 0};
        for (int i = 0; i < names.length; i++) {
            connect(ConnectivityManager.TYPE_MOBILE, names[i].toUpperCase(Locale.ROOT));
            assertEquals(names[i], types[i], MTHelper.GetAPNType());
            assertEquals(names[i], types[i], apn.getApnType());
            // Only the ten known names come back as their own string; other gives unknown.
            assertEquals(i < 10 ? names[i] : "unknown", MTHelper.GetAPNTypeStr());
        }

        connect(ConnectivityManager.TYPE_MOBILE, "#777");
        TelephonyProvider.preferred = "1";
        assertEquals("10.0.0.200", apn.getApnProxy());
        assertEquals(512, MTHelper.GetAPNType());
        assertEquals("ctwap", MTHelper.GetAPNTypeStr());
        assertEquals(512, apn.getApnType());
        TelephonyProvider.preferred = "2";
        assertEquals(256, MTHelper.GetAPNType());
        assertEquals("ctnet", MTHelper.GetAPNTypeStr());
        assertEquals(256, apn.getApnType());
    }

    @Test
    public void theApnTypeIsSetThroughThePreferredApn() {
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        // Only a cmnet row exists, with _id 5.
        TelephonyProvider.apns.add(new Object[] {"5", "cmnet", ""});
        start();
        ApnHelper apn = new ApnHelper(main);

        // 1 << 1 is 2, cmnet's type: setApnType finds the cmnet row and writes its _id 5 as
        // preferred. 1 << 2 (cmwap, 4) has no row, and 1 << 3 is 8, Wi-Fi's type, so both return
        // false.
        assertTrue(apn.setApnType(1 << 1));
        assertEquals("5", TelephonyProvider.preferred);
        assertFalse(apn.setApnType(1 << 2));
        assertFalse(apn.setApnType(1 << 3));
    }

    @Test
    public void appDataIsCleaned() throws Exception {
        // Mounted, so getExternalCacheDir gives a directory for the external cache file below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        String pkg = MTHelper.getPackagePath();
        // getPackagePath is the app's data directory with a trailing slash, which is why names
        // such as databases are appended directly.
        assertEquals(app.getFilesDir().getParent() + "/", pkg);
        // One file in each area cleaned: cache, external cache, databases, shared_prefs, and
        // files, including a file nested one directory deep.
        File[] files = {
                new File(app.getCacheDir(), "c"), new File(app.getExternalCacheDir(), "e"),
                new File(pkg + "databases", "d.db"), new File(pkg + "shared_prefs", "p.xml"), new File(app.getFilesDir(), "f"),
                new File(app.getFilesDir(), "saves/slot")};
        for (File file : files) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }

        // One call must remove all six files, the nested one included.
        MTHelper.cleanApplicationData();

        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
        File custom = new File(app.getFilesDir(), "custom");
        custom.mkdirs();
        assertTrue(new File(custom, "x").createNewFile());
        // cleanCustomCache empties the directory but keeps it, so list() gives an empty array
        // rather than null; RemoveFile later deletes the directory itself.
        MTHelper.cleanCustomCache(custom.getPath());
        assertEquals(0, custom.list().length);
        File database = app.getDatabasePath("game.db");
        database.getParentFile().mkdirs();
        assertTrue(database.createNewFile());
        // The database is found by name through the context's database path, the same location
        // getDatabasePath gives.
        MTHelper.cleanDatabaseByName(app, "game.db");
        assertFalse(app.getDatabasePath("game.db").exists());
        MTHelper.RemoveFile(custom.getPath());
        assertFalse(custom.exists());
    }

    @Test
    public void savedPixelsAreFlippedWithRedAndBlueSwapped() {
        start();
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // A GL10 proxy whose glReadPixels writes 0xFF112233 into the first int of its buffer
        // argument (index 6), leaving every other pixel 0.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glReadPixels")) {
                IntBuffer pixels = (IntBuffer) args[6];
                pixels.put(0, 0xFF112233);
            }
            return null;
        });

        Bitmap bitmap = MTHelper.SavePixels(gl);

        // GL rows start at the bottom, so the first pixel read lands at the bottom-left after the
        // flip. In 0xFF112233 the bytes 11 and 33 trade places while FF and 22 stay, giving
        // 0xFF332211.
        assertEquals(0xFF332211, bitmap.getPixel(0, metrics.heightPixels - 1));
        // The top-left pixel comes from a buffer slot that was never written, so it stays 0.
        assertEquals(0, bitmap.getPixel(0, 0));
    }

    @Test
    public void mthelperInstallsThroughTsdksInstaller() throws Exception {
        start();
        File apk = new File(app.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());

        // The install work finishes off the test thread, so the test waits up to five seconds for
        // the started activity.
        MTHelper.installApk(apk.getPath(), AppHost.PACKAGE, "full");

        assertTrue(AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null));
        // The APK is handed over as a content URI of the file provider's files path, not as a file
        // path.
        assertEquals(Uri.parse("content://com.jaltalio.happymj.TSDKFileProvider/files/update.apk"), AppHost.nextStarted().getData());
    }

    @Test
    public void mtsdksOwnInstallerInstallsFullAndPatch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        File apk = new File(app.getFilesDir(), "update.apk");
        File old = new File(app.getFilesDir(), "old.apk");
        assertTrue(apk.createNewFile());
        assertTrue(old.createNewFile());
        // Registers an installed package whose sourceDir is old.apk; patch mode uses that APK as
        // the base.
        AppHost.install("com.example.old", old.getPath());

        // In full mode the install intent carries the content URI, the package-archive MIME type
        // and a read grant. A missing APK makes install return false.
        assertTrue(new InstallApk(main, AppHost.PACKAGE, apk.getPath(), "full").install());
        Intent install = AppHost.nextStarted();
        assertEquals(Uri.parse("content://com.jaltalio.happymj.TSDKFileProvider/files/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertFalse(new InstallApk(main, AppHost.PACKAGE, apk.getPath() + ".missing", "full").install());

        // In patch mode an uninstalled package gives false. For an installed one, restoreApk gets
        // the installed APK, a target under cache/HappyGameInstalls/<package> and the patch file;
        // install still returns false and starts nothing.
        assertFalse(new InstallApk(main, "com.example.missing", apk.getPath(), "patch").install());
        assertFalse(new InstallApk(main, "com.example.old", apk.getPath(), "patch").install());
        String target = app.getCacheDir() + "/HappyGameInstalls/com.example.old";
        assertEquals("MTSDK.InstallApk.restoreApk(" + old.getPath() + ", " + target + ", " + apk.getPath() + ")", last());
        assertNull(AppHost.nextStarted());
    }
}
