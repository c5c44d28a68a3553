package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Plain stand-in of the push SDK: no push server is here. It keeps the bound accounts and the
 * tags in memory, answers appendAccount through the callback with this device's token, and logs
 * each call with tag "XGPush".
 */
public class XGPushManager {
    private static final String token = UUID.randomUUID().toString();
    private static final Set<String> accounts = new LinkedHashSet<>();
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void appendAccount(Context context, String account, XGIOperateCallback callback) {
        accounts.add(account);
        Log.i("XGPush", "appendAccount(" + account + ") accounts=" + accounts);
        callback.onSuccess(token, 0);
    }

    public static void cleanTags(Context context, String operateName) {
        tags.clear();
        Log.i("XGPush", "cleanTags(" + operateName + ")");
    }

    public static void clearLocalNotifications(Context context) {
        Log.i("XGPush", "clearLocalNotifications()");
    }

    public static void onActivityStoped(Activity activity) {
        Log.i("XGPush", "onActivityStoped(" + activity.getClass().getSimpleName() + ")");
    }
}
