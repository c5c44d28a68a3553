package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in of the push SDK's settings: it keeps the TPNS channel switch in memory and logs
 * it (tag "XGPush").
 */
public class XGPushConfig {
    private static boolean tpnsChannelEnabled = true;

    public static void enableTpnsChannel(Context context, boolean enable) {
        tpnsChannelEnabled = enable;
        Log.i("XGPush", "enableTpnsChannel(" + tpnsChannelEnabled + ")");
    }
}
