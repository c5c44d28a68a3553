package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Plain stand-in of the sign-in SDK's WeChat entry activity: it logs the intent WeChat started it
 * with (tag "MSDK") and finishes.
 */
public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MSDK", "WXEntry " + getIntent());
        finish();
    }
}
