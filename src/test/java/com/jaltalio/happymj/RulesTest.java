/*
 * Checks the helper rules the main activity depends on. It covers how PermissionUtils sorts wanted
 * permissions into granted, refused and don't-ask answers and which ones it requests, how
 * InfoCacheUtil caches device values, and which directory Util picks for files. Each test begins
 * in a new process with the start already run. The callBack records every permission answer as one
 * string, so a whole sequence can be compared at once.
 */
package com.jaltalio.happymj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the main activity's jobs rest on: permissions, the device-value cache, file paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private HLMJMainActivity main;
    /**
     * Filled in call order with one line per callback. JUnit makes a new instance for each test,
     * so the list starts empty every time.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionUtils.PermissionCheckCallBack callBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission(String... permission) {
            answers.add("granted " + Arrays.toString(permission));
        }

        @Override
        public void onUserHasAlreadyRefuse(String... permission) {
            answers.add("refused " + Arrays.toString(permission));
        }

        @Override
        public void onUserHasAlreadyRefuseAndDontAsk(String... permission) {
            answers.add("dont ask " + Arrays.toString(permission));
        }
    };

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        main = AppHost.start();
    }

    @Test
    public void permissionChecksReportOnlyTheMissingOnesAndWhetherToAskAgain() {
        PermissionUtils permissions = PermissionUtils.getInstance();
        String[] wanted = {AUDIO, PHONE, CAMERA};
        // Only PHONE is granted, so AUDIO and CAMERA are missing, and the missing list keeps their
        // order from wanted.
        shadowOf(AppHost.app()).grantPermissions(PHONE);

        assertEquals(Arrays.asList(AUDIO, CAMERA), permissions.checkMorePermissions(wanted));
        // No permission has a rationale to show yet, so the missing pair is answered as don't-ask.
        permissions.checkMorePermissions(wanted, callBack);
        // A rationale for CAMERA alone is enough to turn the same check's answer for both missing
        // permissions into refused.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        permissions.checkMorePermissions(wanted, callBack);
        // The result handler answers don't-ask with the whole wanted array, the already granted
        // PHONE included, not just the missing pair.
        permissions.onRequestMorePermissionsResult(wanted, callBack);
        shadowOf(AppHost.app()).grantPermissions(AUDIO, CAMERA);
        // With all three granted, onHasPermission gets the full array in its original order.
        permissions.checkMorePermissions(wanted, callBack);

        assertEquals(Arrays.asList(
                "dont ask [" + AUDIO + ", " + CAMERA + "]",
                "refused [" + AUDIO + ", " + CAMERA + "]",
                "dont ask [" + AUDIO + ", " + PHONE + ", " + CAMERA + "]",
                "granted [" + AUDIO + ", " + PHONE + ", " + CAMERA + "]"), answers);
    }

    @Test
    public void onlyTheMissingPermissionsAreRequested() {
        shadowOf(AppHost.app()).grantPermissions(PHONE);

        // PHONE is already granted, so only CAMERA reaches the activity's request, carrying
        // request code 7 unchanged.
        PermissionUtils.getInstance().checkAndRequestMorePermissions(new String[] {PHONE, CAMERA}, 7);

        assertArrayEquals(new String[] {CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadowOf(main).getLastRequestedPermission().requestCode);
        // An empty grant-results array counts as failure.
        assertFalse(PermissionUtils.getInstance().isPermissionRequestSuccess(new int[0]));
    }

    @Test
    public void aSlotImeiWithoutThePermissionIsEmptyAndNotCached() {
        TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setImei(0, "860000000000010");

        // Without READ_PHONE_STATE the answer is an empty string, and it is not kept: after the
        // grant the real IMEI comes back.
        assertEquals("", InfoCacheUtil.GetIMei0(main));
        shadowOf(AppHost.app()).grantPermissions(PHONE);
        assertEquals("860000000000010", InfoCacheUtil.GetIMei0(main));
        // Once read, the IMEI is cached, so a changed value on the device still returns the first
        // one.
        shadowOf(phone).setImei(0, "860000000000011");
        assertEquals("860000000000010", InfoCacheUtil.GetIMei0(main));
    }

    @Test
    public void aMissingSubscriberIdIsCachedAsNull() {
        shadowOf(AppHost.app()).grantPermissions(PHONE);
        TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A null subscriber ID is cached as null, so a later real ID is never read.
        shadowOf(phone).setSubscriberId(null);

        assertNull(InfoCacheUtil.GetIMSI(main));
        shadowOf(phone).setSubscriberId("460001234567890");
        assertNull(InfoCacheUtil.GetIMSI(main));
    }

    @Test
    public void filesGoToExternalStorageWhenMountedAndToTheCacheOtherwise() {
        // Unmounted external storage sends files to the cache directory. GetFilePath adds a
        // trailing slash, while GetFile returns the directory itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(main.getCacheDir().getPath() + "/", Util.GetFilePath(main));
        assertEquals(main.getCacheDir(), Util.GetFile(main));

        // Mounted storage switches both calls to the app's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(main.getExternalFilesDir(null).getPath() + "/", Util.GetFilePath(main));
        assertEquals(main.getExternalFilesDir(null), Util.GetFile(main));
    }
}
