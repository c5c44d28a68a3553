package com.tencent.gcloud.msdk.api.sensitive;

import android.util.Log;

/**
 * Plain stand-in of the sign-in SDK's sensitive-data switch: it logs what it is given (tag
 * "GCloud").
 */
public class MSDKSensitive {
    public static void setCouldCollectSensitiveInfo(boolean could) {
        Log.i("GCloud", "setCouldCollectSensitiveInfo(" + could + ")");
    }

    public static void setSensitiveInfo(String json) {
        Log.i("GCloud", "setSensitiveInfo(" + json + ")");
    }
}
