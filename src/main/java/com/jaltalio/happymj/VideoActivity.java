/*
 * Full-screen activity that plays one video on a SurfaceView through PackageOperation and tells
 * Unity when playback is over. The path and mute flag come from the launching intent and are kept
 * in static fields. Once the surface exists, surfaceCreated starts playback and passes the timeout
 * handler to PackageOperation.changeVideoSize. A delayed timeout message reports the end if it
 * fires first, and surfaceDestroyed cancels it and reports the end itself. The view size depends
 * on ScreenUtil's square and full-screen checks and is computed again on configuration changes.
 */
package com.jaltalio.happymj;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.systemutility.PackageOperation;

public class VideoActivity extends Activity implements SurfaceHolder.Callback{

    /**
     * The what-code of the timeout message, also used by removeMessages to cancel it.
     */
    private static final int VIDEO_PLAY_TIMEOUT = 1;
    /**
     * These statics are shared with the surface callbacks and overwritten by each new onCreate.
     */
    private static String s_videoPath = "";
    private static boolean s_videoIsMuted;
    private static Handler s_videoTimeoutHandler;

    private SurfaceView _surfaceView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Unity : Enter VideoActivity::onCreate directed by adam...");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                 View.SYSTEM_UI_FLAG_FULLSCREEN |
                 View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        // Reset on each launch so an intent without the extra plays with sound.
        s_videoIsMuted = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives null from getString; with no extras at all, the previous
            // launch's path stays.
            s_videoPath = extras.getString("videoPath");
            try {
                if (extras.containsKey("videoIsMuted")) {
                    s_videoIsMuted = extras.getBoolean("videoIsMuted");
                }
            } catch (Exception e) {
                System.out.println("VideoActivity.onCreate error: "+e.getMessage());
            }

            System.out.println("Unity : Enter VideoActivity, videoPath2 is:"+ s_videoPath);
        }

        // Registers this activity with PackageOperation before the surface exists and playback
        // begins.
        PackageOperation.s_mediaPlayerActivity = this;
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is looked up by name at runtime. Its root must be a SurfaceView or the cast
        // fails.
        SurfaceView surfaceView = (SurfaceView) inflater.inflate(PackageOperation.getLayoutResIDByName(VideoActivity.this, "videosurfaceview"), null);
        SurfaceHolder holder = surfaceView.getHolder();
        // Playback starts only when surfaceCreated fires for this holder.
        holder.addCallback(this);
        _surfaceView = surfaceView;

        addContentView(_surfaceView, GetVideoLayoutParams());
        // Layout has not run yet, so the logged width and height are 0 here.
        Log.i("HLMJ","VideoActivity::_surfaceView,width:"+_surfaceView.getWidth()+" height:"+_surfaceView.getHeight());


        //保险起见，7s超时后自动退出播放
        s_videoTimeoutHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                System.out.println("Unity : messagedelay, msg.what:"+msg.what);

                switch(msg.what){
                    case VIDEO_PLAY_TIMEOUT:
                        //播放时间超时
                        PackageOperation.NotifyUnityVideoOver();
                        break;
                }
            }
        };
        //延时7000ms
        s_videoTimeoutHandler.sendEmptyMessageDelayed(VIDEO_PLAY_TIMEOUT, 7000);

    }

    /**
     * Starts from MATCH_PARENT. The square check wins over the full-screen check, and if neither
     * applies the view fills its parent.
     */
    private FrameLayout.LayoutParams GetVideoLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        if (ScreenUtil.IsSquareScreenStatus(this)) {
            SetSquareScreenLayoutPixel(params);
        } else if (ScreenUtil.IsFullScreenStatus(this)) {
            SetFullScreenLayoutPixel(params);
        }

        return params;
    }

    private void SetSquareScreenLayoutPixel(FrameLayout.LayoutParams params) {
        // 根据屏幕尺寸设置拉伸系数
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        // 2.6/1.2 is about 2.167. A screen narrower than that gets a view 1.21875 times the screen
        // width, wider than the screen, with the height taken from the ratio: 1080×1080 gives
        // 1316×607, centred. Wider screens keep MATCH_PARENT.
        if (widthPixels / (float) heightPixels < 2.6f / 1.2f) {
            params.width = (int) (widthPixels * (1.25f * 0.975f));
            params.height = (int) (params.width / (2.6f / 1.2f));
            params.gravity = Gravity.CENTER;
        }
    }

    private void SetFullScreenLayoutPixel(FrameLayout.LayoutParams params) {
        // 根据屏幕尺寸设置拉伸系数
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        // Narrower screens keep full height and widen to the ratio: 1920×1080 gives about
        // 2340×1080, wider than the screen. Gravity is centred in both cases.
        if (widthPixels / (float) heightPixels < 2.6f / 1.2f) {
            params.height = heightPixels;
            params.width = (int)(params.height * (2.6f / 1.2f));
        }
        params.gravity = Gravity.CENTER;
    }


    @Override
    protected void onPause() {
        Log.i("HLMJ", "VideoActivity onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        System.out.println("Unity : VideoActivity::onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // surfaceDestroyed nulls this field, so a change after the surface is gone does nothing.
        if (_surfaceView == null) { return; }
        Log.i("HLMJ", String.format("VideoActivity onConfigurationChanged: %d", newConfig.orientation));
        // Uses the current display metrics so the size follows the new orientation.
        FrameLayout.LayoutParams params = GetVideoLayoutParams();
        _surfaceView.setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        System.out.println("Unity : Enter VideoActivity::surfaceCreated...");
        // Runs each time a surface is created, using the path and mute flag stored in onCreate.
        PackageOperation.PlayVideoImpl(surfaceHolder, s_videoPath, s_videoIsMuted);
        PackageOperation.changeVideoSize(VideoActivity.this, _surfaceView, s_videoTimeoutHandler);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        System.out.println("Unity : Enter VideoActivity::surfaceChanged...");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        System.out.println("Unity : Enter VideoActivity::surfaceDestroyed...");
        // Cleared so onConfigurationChanged stops resizing a surface that is gone.
        _surfaceView = null;

        // Removes the pending timeout so it cannot fire after this point.
        if(s_videoTimeoutHandler!=null){
            s_videoTimeoutHandler.removeMessages(VIDEO_PLAY_TIMEOUT);
            s_videoTimeoutHandler = null;
        }
        // Losing the surface counts as the end of playback, whether or not the video finished.
        PackageOperation.NotifyUnityVideoOver();
    }

}
