/*
 * Exercises PackageOperation's static calls once the start has given it a context. These cover
 * storage and memory figures, the installed APK's path and channel, an APK file's version name,
 * installs from a file, the market or a finished download, network type and state, soft keys,
 * Wi-Fi switching, and the text form of intents and bundles. Device state is set through
 * Robolectric shadows before each call, and installs are checked through the next intent seen
 * started.
 */
package com.tencent.systemutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;

import com.jaltalio.happymj.AppHost;
import com.jaltalio.happymj.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Job 8: PackageOperation's calls, after the start has set its context. */
@RunWith(RobolectricTestRunner.class)
public class PackageOperationTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private Context app;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        AppHost.start();
        app = AppHost.app();
    }

    /** An APK file as the build makes one: the app's compiled manifest in an archive. */
    public static File buildApk(File file) throws Exception {
        // Takes the compiled manifest from the resources archive under target/robolectric, so it
        // needs that build output to exist. It writes the manifest alone as the archive's only
        // entry.
        try (ZipFile built = new ZipFile("target/robolectric/resources.ap_");
             ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(file))) {
            apk.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            apk.write(built.getInputStream(built.getEntry("AndroidManifest.xml")).readAllBytes());
        }
        return file;
    }

    @Test
    public void spaceMemoryAndTheInstalledApk() throws Exception {
        // The path is registered with 100 blocks, 50 free and 25 available. The 25 available
        // blocks times the 4096-byte block size give 102400 bytes.
        ShadowStatFs.registerStats(Util.GetFilePath(app), 100, 50, 25);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300 MiB plus 5 bytes comes back as 300, so the answer is in whole megabytes with the
        // remainder dropped.
        memory.availMem = 300L * 1048576 + 5;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        assertEquals(25L * 4096, PackageOperation.GetExternalSpaceAvailable());
        assertEquals(300, PackageOperation.GetSystemMemoryAvailable());
        assertEquals(app.getApplicationInfo().sourceDir, PackageOperation.GetInstalledApkPath());
        assertEquals("10002", PackageOperation.GetInstalledApkChannelName());
    }

    @Test
    public void theVersionNameOfAnApkFile() throws Exception {
        File apk = buildApk(new File(app.getFilesDir(), "update.apk"));
        File notApk = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notApk)) {
            out.write("not an apk".getBytes());
        }

        // The built archive yields version 1.0, while a file that is not an APK yields an empty
        // string rather than an error.
        assertEquals("1.0", PackageOperation.GetInstalledApkVersionName(apk.getPath()));
        assertEquals("", PackageOperation.GetInstalledApkVersionName(notApk.getPath()));
    }

    @Test
    public void installsFromAFileOrFromTheMarket() {
        // A file under external storage gets a content URI through the file provider's external
        // path segment.
        PackageOperation.InstallApk(new File(Environment.getExternalStorageDirectory(), "update.apk").getPath());
        Intent install = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://com.jaltalio.happymj.TSDKFileProvider/external/update.apk"), install.getData());
        assertEquals(APK_TYPE, install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A market install opens the market's details URI for the given package id.
        PackageOperation.InstallApkFromMarket("com.example.game");
        Intent market = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), market.getData());
    }

    private void network(Integer type, boolean available) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Null stands for no active network at all.
        if (type == null) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            return;
        }
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, available,
                NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
    }

    @Test
    public void networkTypeAndState() {
        network(ConnectivityManager.TYPE_WIFI, true);
        // Wi-Fi is type 0, and an available network has state 1.
        assertEquals(0, PackageOperation.GetNetworkType());
        assertEquals(1, PackageOperation.GetNetworkState());
        // Mobile is type 1, and an unavailable network has state 0.
        network(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(1, PackageOperation.GetNetworkType());
        assertEquals(0, PackageOperation.GetNetworkState());
        // Ethernet, neither Wi-Fi nor mobile, gives 10000.
        network(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals(10000, PackageOperation.GetNetworkType());
        // With no active network both calls return -1.
        network(null, false);
        assertEquals(-1, PackageOperation.GetNetworkType());
        assertEquals(-1, PackageOperation.GetNetworkState());
    }

    @Test
    public void aFinishedDownloadIsInstalledFromItsContentUri() {
        PackageOperation.DownloadUrl("https://example.com/update.apk");
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // DownloadUrl's id is not used here, so the first id from 0 to 9999 that has a recorded
        // request is taken.
        long id = java.util.stream.LongStream.range(0, 10_000).filter(i -> shadowOf(downloads).getRequest(i) != null).findFirst().getAsLong();
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // A completion broadcast for some other id starts nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        AppHost.idle();
        assertNull(AppHost.nextStarted());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.idle();
        // The matching id opens the download's content URI as an APK with read permission granted.
        Intent install = AppHost.nextStarted();
        assertEquals(Uri.parse("content://downloads/all_downloads/" + id), install.getData());
        assertEquals(APK_TYPE, install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void softKeysAndWifi() {
        // A device with a permanent menu key is reported as having no soft keys.
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        assertFalse(PackageOperation.HasSoftKeys());

        WifiManager wifi = app.getSystemService(WifiManager.class);
        PackageOperation.EnableWifi(false);
        assertFalse(wifi.isWifiEnabled());
        PackageOperation.EnableWifi(true);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void intentsAndBundlesAreWrittenOut() {
        Bundle inner = new Bundle();
        inner.putString("name", "east");
        Intent intent = new Intent("happymj.Splash")
                .putExtra("ints", new int[] {1, 2})
                .putExtra("names", new String[] {"a", "b"})
                .putExtra("inner", inner);

        // The text starts with the intent's own toString, then its extras as a Bundle. Arrays are
        // written element by element, and nested bundles are written the same way.
        String text = PackageOperation.intentToString(intent);

        assertTrue(text.startsWith(intent.toString() + " Bundle["));
        assertTrue(text.contains("ints=[1, 2]"));
        assertTrue(text.contains("names=[a, b]"));
        assertTrue(text.contains("inner=Bundle[name=east]"));
        // Null input gives fixed text instead of an error.
        assertEquals("null", PackageOperation.intentToString(null));
        assertEquals("Bundle[null]", PackageOperation.bundleToString(null));
    }
}
