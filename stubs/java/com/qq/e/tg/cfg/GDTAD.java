package com.qq.e.tg.cfg;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in of the ad SDK's entry point: ads are not here, so initialising always succeeds.
 */
public class GDTAD {
    public interface InitListener {
        void onSuccess();
    }

    public static void initSDK(Context context, String appId, InitListener listener) {
        Log.i("AdSDK", "initSDK(" + appId + ")");
        listener.onSuccess();
    }
}
