/*
 * Watches the external images collection in MediaStore and tells a listener when a new screenshot
 * appears. init builds a ContentObserver that runs on its own HandlerThread. start registers it
 * for the collection and its descendants, and stop unregisters it, so init must come before start
 * or start does nothing. On each change the observer looks up an image row and reports its path
 * only if the path contains a screenshot keyword, the image was added within the last two seconds,
 * and the path differs from the last one reported.
 */
package com.jaltalio.happymj;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 监听手机截屏事件的辅助类
 *
 */
public class ScreenshotObserver {
    private static final String TAG = "GCDK.ScreenshotContentObserver";

    /**
     * The window, in seconds, within which an image counts as just taken. matchTime converts it to
     * milliseconds.
     */
    private static final long DEFAULT_DETECT_SCREENSHOT_SECONDS = 2;
    // 管理截图的目录名和关键文件名
    private static final String SCREENSHOT_NAME_CN = "截屏";
    private static final String SCREENSHOT_NAME_EN = "screenshot";

    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
    /**
     * Column order matters: the observer reads DATA at index 0 and DATE_ADDED at index 1.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    public interface IOnScreenshotTakenListener {
        void onScreenshotTaken(String imagePath);

        void onScreenshotCheckPermission(boolean pass);
    }

    private Context context;
    private ContentObserver contentObserver;

    private IOnScreenshotTakenListener listener;
    /**
     * Holds the last reported path. A repeated change event for the same image is ignored, so each
     * screenshot is reported once.
     */
    private String lastObservePath;

    public ScreenshotObserver(Context context, IOnScreenshotTakenListener listener) {
        // With a null context all fields stay null, so start and stop skip their work.
        if (context == null) {
            return;
        }
        this.context = context;
        this.listener = listener;
    }

    public void init() {
        // The thread is started before its looper is read, so getLooper returns a ready looper for
        // the handler. Observer callbacks, and so the listener, then run off the main thread.
        HandlerThread handlerThread = new HandlerThread("content_observer");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        contentObserver = new ContentObserver(handler) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.i("ScreenCapture", "Check READ_EXTERNAL_STORAGE "+true);

                Cursor cursor = null;

                try {
                    // With no item URI, the whole collection is queried, newest first.
                    if (uri == null) {
                        cursor = context.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                PROJECTION,
                                null,
                                null,
                                SORT_ORDER);
                    } else {
                        Log.i("ScreenCapture", "Check READ_EXTERNAL_STORAGE "+true+" ——"+uri);
                        String str = uri.toString();
                        // Item URIs such as the media URI plus /123 contain the collection URI, so
                        // every image change under it is looked up.
                        if (str.contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                            //匹配命中
                            cursor = context.getContentResolver().query(uri, PROJECTION, null, null, SORT_ORDER);
                        }
                    }
                    // The image found (the newest one when no URI is given) is reported only if it
                    // is a screenshot, was just added and was not reported before.
                    if (cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        if (matchPath(path) && matchTime(cursor.getLong(1)) && !path.equals(lastObservePath)) {
                            lastObservePath = path;
                            if (listener != null) {
                                listener.onScreenshotTaken(path);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The base class forwards this to the one-argument onChange, and that override
                // adds nothing.
                super.onChange(selfChange, uri);
            }
        };
    }

    /**
     * 根据时间戳判定是否为新增截屏照片
     *
     * @param dateAdded 新增记录的时间戳
     * @return true：属于新增截屏照片；false：不属于新增截屏照片
     */
    private boolean matchTime(long dateAdded) {
        long now = System.currentTimeMillis();

        // DATE_ADDED is in seconds, so it is scaled to milliseconds. Example: added at 1,000 s
        // with now at 1,001,500 ms gives a gap of 1,500 ms, which is under 2,000, so true. At
        // 1,002,000 ms the gap is 2,000 and the result is false.
        return now - dateAdded * 1000 < DEFAULT_DETECT_SCREENSHOT_SECONDS * 1000;
    }

    /**
     * 根据图片路径实现判定是否为新增截屏照片
     *
     * @param path 新增截屏图片的路径
     * @return true：属于截屏；false：不属于截屏
     */
    private boolean matchPath(String path) {
        // Lowercasing lets the English keyword match names such as Screenshots or Screenshot_ in
        // any case. The other keyword has no letter case.
        String lowerCasePath = path.toLowerCase();
        return lowerCasePath.contains(SCREENSHOT_NAME_EN) || lowerCasePath.contains(SCREENSHOT_NAME_CN);
    }

    public void start() {
        try {
            if (context != null && contentObserver != null) {
                // Passing true also delivers changes for item URIs below the collection, which
                // lets onChange receive a URI for each image.
                context.getContentResolver().registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        true,
                        contentObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (context != null && contentObserver != null) {
                context.getContentResolver().unregisterContentObserver(contentObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
