/*
 * Tests the methods the engine calls on the main activity after a full AppHost start: cached
 * device ids, the ad user-data cipher, URL and app launching, disk and SDK figures, and writing a
 * channel into an APK's archive comment. It also covers choosing an app store by device maker,
 * copying and loading assets, and notch and fold checks. Inputs are set on Robolectric shadows for
 * telephony, settings, package manager, build and StatFs. Results come from return values, the
 * started-activity queue, toasts, files and the HLMJ log.
 */
package com.jaltalio.happymj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Job 5: the calls the engine makes on the main activity. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    private HLMJMainActivity main;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    private void start() {
        main = AppHost.start();
    }

    /**
     * Registers a package with no APK path. When launchable, it also adds a Main activity with a
     * MAIN/LAUNCHER filter, so the package manager can give a launch intent for it.
     */
    private static void install(String packageName, boolean launchable) throws Exception {
        AppHost.install(packageName, null);
        if (launchable) {
            ComponentName component = new ComponentName(packageName, packageName + ".Main");
            shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void deviceIdsAreReadOnceAndServedFromTheCache() {
        // Granted and set before start, because the ids are read and cached during the start.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        // Android answers Settings.System for the id moved to Settings.Secure; Robolectric keeps the tables apart.
        Settings.System.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        start();
        // The expected MAC is the text wifi followed by whatever the WifiManager reports.
        String mac = "wifi" + main.getSystemService(android.net.wifi.WifiManager.class).getConnectionInfo().getMacAddress();

        // Both values change after start, yet the getters still answer the first ones, which shows
        // they come from the cache.
        shadowOf(phone).setDeviceId("860000000000002");
        Settings.System.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "changed");

        assertEquals("860000000000001", main.getIMei());
        assertEquals("a1b2c3", main.getAndroid());
        assertEquals(mac, main.getWifiMac());
    }

    @Test
    public void adsUserDataIsVersionOneThenDesCbcInBase64() throws Exception {
        start();
        // Key and IV are eight ASCII bytes each, matching DES's key length and block size.
        String encrypted = main.AdsUserDataEncrypt("uid=42", "8bytekey", "init_vec");

        // The result is Base64 without line wrapping; decoded, it is a version byte 1 followed by
        // the ciphertext.
        byte[] raw = Base64.decode(encrypted, Base64.NO_WRAP);
        assertFalse(encrypted.contains("\n"));
        assertEquals(1, raw[0]);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("8bytekey".getBytes())),
                new IvParameterSpec("init_vec".getBytes()));
        // Decryption starts at offset 1, skipping the version byte, and must give back the plain
        // text.
        assertEquals("uid=42", new String(cipher.doFinal(raw, 1, raw.length - 1)));
        // An empty key gives null rather than a cipher text.
        assertNull(main.AdsUserDataEncrypt("uid=42", "", "init_vec"));
    }

    @Test
    public void openUrlOffersAChooserOrToastsWhenNothingHandlesIt() {
        start();
        // With nothing resolving the URL, a toast with this fixed text is shown and no activity
        // starts.
        main.OpenUrl("https://example.com/news");
        assertEquals("没有匹配的程序", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());

        // A browser is registered for exactly this VIEW intent; OpenUrl then starts a chooser
        // whose EXTRA_INTENT carries the same URI.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, browser);
        main.OpenUrl("https://example.com/news");
        Intent chooser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void otherAppsAreLaunchedByUriSchemeOrByPackageWhenInstalled() throws Exception {
        start();
        // The URI scheme launch starts a VIEW intent whose data is the URI as given.
        main.LaunchAppWithUriScheme("weixin://dl/business");
        Intent scheme = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals(Uri.parse("weixin://dl/business"), scheme.getData());

        install("com.example.game", true);
        assertTrue(main.isAppInstalled("com.example.game"));
        main.LaunchApp("com.example.game");
        assertEquals("com.example.game", AppHost.nextStarted().getComponent().getPackageName());

        // For an absent package, isAppInstalled is false and LaunchApp starts nothing.
        assertFalse(main.isAppInstalled("com.example.missing"));
        main.LaunchApp("com.example.missing");
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void deviceFiguresAndTheSettingsPage() {
        // The expectation is 512 blocks of 4096 bytes in whole MiB: 2097152 / 1048576 = 2.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 512);
        start();
        assertEquals(512L * 4096 / (1024 * 1024), HLMJMainActivity.GetFreeDiskSpace());
        assertEquals(Build.VERSION.SDK_INT, main.VERSIONNumber());

        // OpenLocationDialg opens this package's application-details settings page.
        main.OpenLocationDialg();
        Intent settings = AppHost.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", AppHost.PACKAGE, null), settings.getData());
    }

    @Test
    public void updateChannelIdWritesTheChannelIntoTheArchive() throws Exception {
        start();
        File plain = archive("plain.apk", false);
        File signed = archive("signed.apk", true);

        // The channel becomes the archive comment, and entries stay readable and unchanged. The
        // log line shows whether a V2 signing block was detected.
        main.UpdateChannelId(plain.getPath(), "channel-7");
        main.UpdateChannelId(signed.getPath(), "channel-8");

        try (ZipFile zip = new ZipFile(plain)) {
            assertEquals("channel-7", zip.getComment());
            assertEquals("manifest", new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes()));
        }
        try (ZipFile zip = new ZipFile(signed)) {
            assertEquals("channel-8", zip.getComment());
        }
        assertTrue(AppHost.logs("HLMJ").contains("UpdateChannelId isSignatureV2Apk: false"));
        assertTrue(AppHost.logs("HLMJ").contains("UpdateChannelId isSignatureV2Apk: true"));
    }

    /** A small archive; with a V2 signing block (its magic) just before the central directory. */
    private File archive(String name, boolean signingBlock) throws Exception {
        // Builds a one-entry archive. With signingBlock set, it also inserts a 24-byte block
        // before the central directory and moves the recorded directory offset to match.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("manifest".getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = bytes.toByteArray();
        if (signingBlock) {
            // The end-of-central-directory record is the last 22 bytes, since this archive has no
            // comment; its int at offset 16 is the central directory's start.
            ByteBuffer end = ByteBuffer.wrap(data, data.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
            int centralDirectory = end.getInt(16);
            // Eight zero bytes take the place of the block's size field, followed by the 16-byte
            // magic: 24 bytes in all.
            byte[] block = "\0\0\0\0\0\0\0\0APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream withBlock = new ByteArrayOutputStream();
            withBlock.write(data, 0, centralDirectory);
            withBlock.write(block);
            withBlock.write(data, centralDirectory, data.length - centralDirectory);
            data = withBlock.toByteArray();
            // The offset field is rewritten as centralDirectory + 24, so readers find the
            // directory after the inserted block.
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length - 22 + 16, centralDirectory + block.length);
        }
        File file = new File(main.getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void theAppStoreOfTheDeviceMakerIsOpenedFirst() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        install("com.tencent.android.qqdownloader", false);
        install("com.nearme.gamecenter", false);
        install("com.heytap.market", false);
        start();

        // The sort runs before jumpToAppStore, the order in which each of these tests calls them.
        main.sortMarketApkListWhenInit();
        main.jumpToAppStore();

        Intent market = AppHost.nextStarted();
        assertEquals("com.heytap.market", market.getPackage());
        assertEquals(Uri.parse("market://details?id=com.jaltalio.happymj"), market.getData());
    }

    @Test
    public void withoutADeviceMakersStoreTheListedOrderHolds() throws Exception {
        // No installed store belongs to this maker, so the list's own order decides, and it ranks
        // the second package installed here first.
        ShadowBuild.setManufacturer("Google");
        install("com.tencent.android.qqdownloader", false);
        install("com.vivo.game", false);
        start();
        main.sortMarketApkListWhenInit();
        main.jumpToAppStore();
        assertEquals("com.vivo.game", AppHost.nextStarted().getPackage());
    }

    @Test
    public void withNoStoreInstalledNothingStarts() {
        start();
        main.sortMarketApkListWhenInit();
        main.jumpToAppStore();
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void assetsAreCopiedIntoFilesAndLoaded() throws Exception {
        start();
        File copies = new File(main.getFilesDir(), "TestFolder");

        // An empty name copies every asset under TestFolder. A file name copies only that file. A
        // folder with no assets still leaves an empty directory, since list() gives an empty
        // array, not null.
        main.unZipAssetFiles("", "TestFolder");
        assertEquals("first test asset\n", new String(Files.readAllBytes(new File(copies, "first.txt").toPath())));
        assertEquals("second test asset\n", new String(Files.readAllBytes(new File(copies, "second.txt").toPath())));

        new File(copies, "second.txt").delete();
        new File(copies, "first.txt").delete();
        main.unZipAssetFiles("second.txt", "TestFolder");
        assertArrayEquals(new String[] {"second.txt"}, copies.list());

        main.unZipAssetFiles("", "NoSuchFolder");
        assertArrayEquals(new String[0], new File(main.getFilesDir(), "NoSuchFolder").list());

        // first.txt was deleted from the files directory above, so loadFile does not read that
        // copy; a missing path gives an empty array, not null.
        assertEquals("first test asset\n", new String(HLMJMainActivity.loadFile("TestFolder/first.txt")));
        assertEquals(0, HLMJMainActivity.loadFile("TestFolder/none.txt").length);
    }

    @Test
    public void notchAndFoldQueriesFollowTheDevice() {
        start();
        // The default Robolectric device reports no notch and a height of 0.
        assertFalse(HLMJMainActivity.hasNotchInScreen(main));
        assertEquals(0, HLMJMainActivity.getNotchHeight(main));

        // Under the first brand, the native height is 0 until the package manager reports that
        // brand's notch feature, then 80, which getNotchHeight also answers. Switching brand drops
        // it back to 0 even though the feature stays set.
        ShadowBuild.setBrand("oppo");
        assertEquals(0, HLMJMainActivity.getNotchHeightNative(main));
        shadowOf(main.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(80, HLMJMainActivity.getNotchHeightNative(main));
        assertEquals(80, HLMJMainActivity.getNotchHeight(main));
        ShadowBuild.setBrand("HUAWEI");
        assertEquals(0, HLMJMainActivity.getNotchHeightNative(main));

        // Foldability needs both the manufacturer and that maker's posture feature. The first
        // feature counts only under its own maker, and under the second maker the answer stays
        // false until its own feature is set.
        assertFalse(main.IsFoldableScreen());
        ShadowBuild.setManufacturer("HONOR");
        shadowOf(main.getPackageManager()).setSystemFeature("com.hihonor.hardware.sensor.posture", true);
        assertTrue(HLMJMainActivity.IsFoldableScreen(main));
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(HLMJMainActivity.IsFoldableScreen(main));
        shadowOf(main.getPackageManager()).setSystemFeature("com.huawei.hardware.sensor.posture", true);
        assertTrue(HLMJMainActivity.IsFoldableScreen(main));
    }
}
