/*
 * Checks the messages the main activity sends to the engine. Each test starts a new process and
 * activity, calls activity methods or lifecycle steps, and reads the tail of AppHost.engine().
 * Screenshot detection runs through the test's own media provider: change notifications reach the
 * activity's content observer, which queries that provider for image rows. Background work is
 * waited for with AppHost.await, and queued main-thread work is run with idle or idleFor.
 */
package com.jaltalio.happymj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Job 4: what the main activity tells the engine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCallbacksTest {
    /**
     * The order matters: the expected permission messages print this array with Arrays.toString,
     * in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private HLMJMainActivity main;

    @Before
    public void start() throws Exception {
        // newProcess must come before start so no activity state is carried over from an earlier
        // test.
        AppHost.newProcess();
        // Storage is marked mounted before start, so the external files directory that SaveScreen
        // writes to is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = AppHost.start();
    }

    /** Plays the system's media store: its images by id, each as {path, seconds when added}. */
    public static class MediaProvider extends ContentProvider {
        /**
         * This map is static so the image() helper and the provider instance that Robolectric
         * creates share the same rows. Rows stay in insertion order, and a repeated id replaces
         * its row but keeps its place.
         */
        static final Map<String, Object[]> images = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            // The map outlives the provider, so each new provider created by setupContentProvider
            // starts with no rows left by an earlier test.
            images.clear();
            return true;
        }

        /** One image by its URI; the collection gives all, the newest first. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row fills the caller's projection by position, and MatrixCursor rejects a row
            // whose length differs from the column count. The query must therefore ask for exactly
            // two columns: the first gets the path and the second the seconds.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> ids = new ArrayList<>(images.keySet());
            Collections.reverse(ids);
            // With ids 1, 2 and 3 stored, a URI ending in 2 yields only row 2. The bare collection
            // URI, whose last segment is no id, yields rows 3, 2, 1.
            for (String id : images.containsKey(uri.getLastPathSegment()) ? List.of(uri.getLastPathSegment()) : ids) {
                cursor.addRow(images.get(id));
            }
            return cursor;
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

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Uri image(String id, String path, long secondsAgo) {
        // Seconds since the epoch, matching what the provider reports as the time added;
        // secondsAgo 60 makes an image one minute old.
        MediaProvider.images.put(id, new Object[] {path, System.currentTimeMillis() / 1000 - secondsAgo});
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static long captures() {
        return AppHost.engine().stream().filter(m -> m.contains("AndroidScreenCapture")).count();
    }

    @Test
    public void aNewScreenshotReachesTheEngineOnceWithItsPathOnlyWhileResumed() throws Exception {
        // Registered only in this test, under the media store authority, so the other tests have
        // no provider for these URIs.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String shot = "/sdcard/Pictures/Screenshots/Screenshot_3.png";
        // The test expects only id 3 to reach the engine: id 1 lies outside the Screenshots
        // folder, and id 2 was added 60 seconds ago.
        main.getContentResolver().notifyChange(image("1", "/sdcard/DCIM/Camera/IMG_1.jpg", 0), null);
        main.getContentResolver().notifyChange(image("2", "/sdcard/Pictures/Screenshots/Screenshot_2.png", 60), null);
        main.getContentResolver().notifyChange(image("3", shot, 0), null);
        // The same URI is notified twice, and the count of 1 below shows the repeat is not sent
        // again.
        main.getContentResolver().notifyChange(image("3", shot, 0), null);
        assertTrue(AppHost.await(() -> AppHost.engine().contains("JavaCallbackObject.AndroidScreenCapture(" + shot + ")")));
        // The sleep and idle give a late or repeated delivery time to arrive, so the count is not
        // decided by a race.
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(1, captures());

        // A change without a URI looks at the newest image.
        Object observer = AppHost.getField(AppHost.getField(main, "m_screenshotObserver"), "contentObserver");
        // Stored without a notification, so only the null-URI dispatch below can report it. The
        // provider then returns every row, newest first, with id 4 at the front.
        image("4", "/sdcard/Pictures/Screenshots/Screenshot_4.png", 0);
        ((ContentObserver) observer).dispatchChange(false, null);
        assertTrue(AppHost.await(() -> AppHost.engine().contains("JavaCallbackObject.AndroidScreenCapture(/sdcard/Pictures/Screenshots/Screenshot_4.png)")));

        // After the pause, id 5 is new and inside Screenshots, yet the count stays at 2 (ids 3 and
        // 4).
        AppHost.controller(main).pause();
        main.getContentResolver().notifyChange(image("5", "/sdcard/Pictures/Screenshots/Screenshot_5.png", 0), null);
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(2, captures());
    }

    @Test
    public void saveScreenCopiesThePictureUnderHlmjAndTellsTheEngine() throws Exception {
        File picture = new File(main.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 PNG is enough, since only the copy's name and the callback are checked.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A path to a file that does not exist must not produce the success message.
        main.SaveScreen(new File(main.getFilesDir(), "missing.png").getPath());
        assertFalse(AppHost.engine().contains("JavaCallbackObject.AndroidSavePicCmp(true)"));

        main.SaveScreen(picture.getPath());
        // The copy lands in HLMJ under the app's external files directory as a single .jpg file,
        // though the source is a PNG.
        File[] saved = new File(main.getExternalFilesDir(null), "HLMJ").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(AppHost.engine().contains("JavaCallbackObject.AndroidSavePicCmp(true)"));
    }

    @Test
    public void permissionResultsReachTheEngineAsGrantedRefusedOrDontAsk() {
        // First call: both denied with no rationale, giving -2. Second call: the rationale is set,
        // giving -1. Third call: granted with zeros, giving 0. The three messages are checked in
        // this order at the end of the engine log.
        int[] results = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(100, PERMISSIONS, results);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        main.onRequestPermissionsResult(100, PERMISSIONS, results);
        // Both the application's grant state and the results array say granted for the third call.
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
        // Real metrics cover the whole display, and the size message must carry these numbers.
        main.getWindowManager().getDefaultDisplay().getRealMetrics(real);

        main.onConfigurationChanged(main.getResources().getConfiguration());

        // The size message comes second to last, directly before OnConfigurationChanged(true).
        int size = AppHost.engine().size();
        assertEquals("JavaCallbackObject.OnChangeScreenSize(" + real.widthPixels + "x" + real.heightPixels + ")",
                AppHost.engine().get(size - 2));
        assertEquals("JavaCallbackObject.OnConfigurationChanged(true)", AppHost.engine().get(size - 1));
    }

    @Test
    public void resumingInPortraitAsksForLandscapeAtOnceAndTwiceLater() {
        // The landscape request must already be in place right after resume, before any looper
        // time passes.
        AppHost.controller(main).pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        // Each reset to UNSPECIFIED followed by 500 ms of looper time checks one delayed
        // re-request; the test expects two of them after the resume.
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
        // Marks an ad as being watched, which is expected to hold back the delayed landscape
        // requests.
        IBaseADController.m_unityBridge.onADShow();

        AppHost.controller(main).pause().resume();
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // 1000 ms covers both delayed checks from the previous test, yet the reset value stays.
        AppHost.idleFor(1000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    @Test
    public void theNetworkIsWatchedOnlyWhileResumed() throws Exception {
        // The receiver is a static field of the activity, read by reflection. It is registered
        // while resumed and gone after pause.
        BroadcastReceiver receiver = (BroadcastReceiver) AppHost.getStatic(HLMJMainActivity.class, "mNetworkStateIntentReceiver");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(AppHost.app()).getReceiversForIntent(change).contains(receiver));

        AppHost.controller(main).pause();
        assertFalse(shadowOf(AppHost.app()).getReceiversForIntent(change).contains(receiver));
    }
}
