/*
 * Shows a full-screen launch screen that plays a splash video. onCreate logs a timestamp, drops
 * the title bar and sets full-screen, then logs the launching intent. It then initializes
 * PackageOperation with this activity and asks it to play the video with its mute setting. On
 * Android 4.4 and up it switches the decor view to an immersive mode that hides the status and
 * navigation bars. The other lifecycle methods only log and defer to the base class.
 */
package com.jaltalio.happymj;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.systemutility.PackageOperation;

/**
 * 启动页
 */

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("Unity : Enter SplashActivity::onCreate directed by corvin...  ");
        Util.LogVideoTimestamp(getApplicationContext(), true);
        // requestWindowFeature must run before any content is added to the window, which is why it
        // comes ahead of the video setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        if (intent != null) {
            Log.i("HLMJ", "SplashActivity::onCreate intent detail  " + PackageOperation.intentToString(intent) );
        }
        PackageOperation.init(this);
        PackageOperation.PlayVideo("tencent-logo.MP4", PackageOperation.GetSplashVideoMute());



        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = decorView.getSystemUiVisibility();
            // The current flags are only logged; the assignment below replaces them rather than
            // adding to them.
            System.out.println("Unity : Enter SplashActivity::onCreate oldUi = "+uiOptions);
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            // IMMERSIVE keeps the bars hidden while the user interacts, until they swipe in from
            // an edge. The LAYOUT flags let content draw under the bars, so it does not shift when
            // they reappear.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }


        System.out.println("Unity : Enter SplashActivity::onCreate end");
    }

    @Override
    protected void onDestroy() {
        Log.i("HLMJ", "SplashActivity onDestroy");
        super.onDestroy();
    }
    @Override
    protected void onStart() {

        Log.i("HLMJ", "SplashActivity onStart 0");
        super.onStart();

        Log.i("HLMJ", "SplashActivity onStart 1");
    }
    @Override
    protected  void onPause() {
        Log.i("HLMJ", "SplashActivity onPause");
        super.onPause();
    }
    @Override
    protected  void onResume() {
        Log.i("HLMJ", "SplashActivity onResume");
        super.onResume();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("HLMJ", "SplashActivity::onNewIntent");
        if (intent != null) {
            Log.i("HLMJ", "SplashActivity::onNewIntent detail  " + PackageOperation.intentToString(intent) );
        }
        super.onNewIntent(intent);
        // Stores the new intent, so later getIntent calls return it instead of the one that first
        // launched the activity.
        setIntent(intent);
    }

    /**
     * The framework creates activities through a public no-argument constructor; this one only
     * logs.
     */
    public SplashActivity(){
        Log.i("HLMJ SplashActivity", "SplashActivity");
    }

}
