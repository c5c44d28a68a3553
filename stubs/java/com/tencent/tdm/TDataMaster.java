package com.tencent.tdm;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in of the reporting SDK: it reports nothing and logs each call (tag "TDM").
 */
public class TDataMaster {
    private static final TDataMaster instance = new TDataMaster();

    public static TDataMaster getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Log.i("TDM", "initialize");
    }

    public void onStart() {
        Log.i("TDM", "onStart");
    }

    public void onResume() {
        Log.i("TDM", "onResume");
    }

    public void onPause() {
        Log.i("TDM", "onPause");
    }

    public void onStop() {
        Log.i("TDM", "onStop");
    }

    public void onDestroy() {
        Log.i("TDM", "onDestroy");
    }
}
