package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Plain stand-in of the Meizu push SDK's receiver: a pushed-message broadcast (its "message"
 * extra) is logged with tag "MzPush" and handed to onMessage.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    /**
     * Every broadcast goes to onMessage, whatever its action, so the status callbacks are never
     * called here; the SDK's receiver dispatches by action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        Log.i("MzPush", "onMessage(" + message + ")");
        onMessage(context, message);
    }

    public abstract void onMessage(Context context, String message);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);
}
