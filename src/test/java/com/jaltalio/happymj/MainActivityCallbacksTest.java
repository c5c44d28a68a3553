package com.jaltalio.happymj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.jaltalio.happymj.RewardVideo.IBaseADController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Job 4: what the main activity tells the engine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCallbacksTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private HLMJMainActivity main;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = AppHost.start();
    }

    @Test
    public void aScreenshotReachesTheEngineOnlyWhileResumed() throws Exception {
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        main.getContentResolver().notifyChange(image, null);
        assertTrue(AppHost.await(() -> AppHost.engine().contains("JavaCallbackObject.AndroidScreenCapture()")));

        AppHost.controller(main).pause();
        main.getContentResolver().notifyChange(image, null);
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(1, AppHost.engine().stream().filter(m -> m.contains("AndroidScreenCapture")).count());
    }

    @Test
    public void saveScreenCopiesThePictureUnderHlmjAndTellsTheEngine() throws Exception {
        File picture = new File(main.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.SaveScreen(new File(main.getFilesDir(), "missing.png").getPath());
        assertFalse(AppHost.engine().contains("JavaCallbackObject.AndroidSavePicCmp(true)"));

        main.SaveScreen(picture.getPath());
        File[] saved = new File(main.getExternalFilesDir(null), "HLMJ").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(AppHost.engine().contains("JavaCallbackObject.AndroidSavePicCmp(true)"));
    }

    @Test
    public void permissionResultsReachTheEngineAsGrantedRefusedOrDontAsk() {
        int[] results = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(100, PERMISSIONS, results);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        main.onRequestPermissionsResult(100, PERMISSIONS, results);
        shadowOf(AppHost.app()).grantPermissions(PERMISSIONS);
        main.onRequestPermissionsResult(100, PERMISSIONS, new int[] {0, 0});

        String permissions = ";permissions:" + Arrays.toString(PERMISSIONS) + ")";
        assertEquals(Arrays.asList(
                "JavaCallbackObject.OnRequestPermissionCallBack(requestCode:100;requestResult:-2" + permissions,
                "JavaCallbackObject.OnRequestPermissionCallBack(requestCode:100;requestResult:-1" + permissions,
                "JavaCallbackObject.OnRequestPermissionCallBack(requestCode:100;requestResult:0" + permissions),
                AppHost.engine().subList(AppHost.engine().size() - 3, AppHost.engine().size()));
    }

    @Test
    public void aConfigurationChangeSendsTheRealScreenSize() {
        DisplayMetrics real = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getRealMetrics(real);

        main.onConfigurationChanged(main.getResources().getConfiguration());

        int size = AppHost.engine().size();
        assertEquals("JavaCallbackObject.OnChangeScreenSize(" + real.widthPixels + "x" + real.heightPixels + ")",
                AppHost.engine().get(size - 2));
        assertEquals("JavaCallbackObject.OnConfigurationChanged(true)", AppHost.engine().get(size - 1));
    }

    @Test
    public void resumingInPortraitAsksForLandscapeAtOnceAndTwiceLater() {
        AppHost.controller(main).pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        AppHost.idleFor(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        AppHost.idleFor(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
    }

    @Test
    public void theDelayedLandscapeChecksWaitWhileAnAdIsWatched() throws Exception {
        main.EnableAdsSdk(1);
        assertTrue(AppHost.await(() -> AppHost.logs("HLMJ").contains("GDT init end")));
        IBaseADController.m_unityBridge.onADShow();

        AppHost.controller(main).pause().resume();
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        AppHost.idleFor(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    @Test
    public void theNetworkIsWatchedOnlyWhileResumed() throws Exception {
        BroadcastReceiver receiver = (BroadcastReceiver) AppHost.getStatic(HLMJMainActivity.class, "mNetworkStateIntentReceiver");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(AppHost.app()).getReceiversForIntent(change).contains(receiver));

        AppHost.controller(main).pause();
        assertFalse(shadowOf(AppHost.app()).getReceiversForIntent(change).contains(receiver));
    }
}
