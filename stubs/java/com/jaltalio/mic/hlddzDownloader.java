package com.jaltalio.mic;

import android.app.Activity;

/**
 * Plain stand-in of the downloader library: it only keeps the activity it is started with.
 */
public class hlddzDownloader {
    public static Activity activity;

    public static void init(Activity activity) {
        hlddzDownloader.activity = activity;
    }
}
