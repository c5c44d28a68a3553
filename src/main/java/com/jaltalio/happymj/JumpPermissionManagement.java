package com.jaltalio.happymj;

import android.app.Activity;

/**
 * Opens this app's settings page, where the user can change its permissions.
 */
public class JumpPermissionManagement {
    public static void GoToSetting(Activity activity) {
        PermissionUtils.getInstance().InitContex(activity);
        PermissionUtils.getInstance().JumptoAppSetting();
    }
}
