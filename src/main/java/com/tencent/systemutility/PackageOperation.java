/*
 * Static bridge between a Unity game and Android. It keeps one activity in a static field, and
 * nearly every method reads it, so init must run first. PlayVideo hands a video path and mute flag
 * to a separate activity. PlayVideoImpl and changeVideoSize share the one static MediaPlayer, and
 * NotifyUnityVideoOver tears that player down, tells Unity playback ended, finishes the player
 * activity and may relaunch a launcher intent. The remaining methods query storage, memory,
 * package and network state, install or download packages, and turn intents into strings for
 * logging.
 */
package com.tencent.systemutility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jaltalio.happymj.HLMJMainActivity;
import com.jaltalio.happymj.Util;
import com.jaltalio.happymj.VideoActivity;
import com.tencent.qgame.dir.TSDKFileProvider;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Every member is static, so all callers in the process share one context, one player, one handler
 * and one player activity.
 */
public class PackageOperation {

    /**
     * Set only by init and not cleared here; methods that dereference it without a null check
     * throw if init has not run.
     */
    static Context context;
    /**
     * Created by PlayVideoImpl and released and nulled by NotifyUnityVideoOver, so a non-null
     * value means a player was set up and not yet torn down; changeVideoSize reads it without a
     * null check and must run after PlayVideoImpl.
     */
    static MediaPlayer mediaPlayer;

    /**
     * getIdentifier yields 0 when this package has no layout of that name, so callers must treat 0
     * as not found.
     */
    public static int getLayoutResIDByName(Context ctx, String layoutName)
    {
        return ctx.getResources().getIdentifier(layoutName, "layout", ctx.getPackageName());
    }

    /**
     * A later call replaces the stored activity; NotifyUnityVideoOver later casts it back to
     * Activity, which holds because only an Activity is accepted here.
     */
    public static void init(Activity context) {
        Log.d("Unity", "PackageOperation::init");
        PackageOperation.context = context;
    }

    /**
     * The path and mute flag travel as intent extras under the keys videoPath and videoIsMuted.
     */
    public static void PlayVideo(String videoPath, boolean videoIsMuted) {
        Intent intent = new Intent(PackageOperation.context, VideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoIsMuted", videoIsMuted);
        PackageOperation.context.startActivity(intent);
    }
    /**
     * With no context nothing is stored and no error is printed; commit writes synchronously, so a
     * GetSplashVideoMute call right after sees the new value.
     */
    public static void SetSplashVideoMute(boolean state) {
        try {
            if (PackageOperation.context != null) {
                SharedPreferences prefs = PackageOperation.context.getSharedPreferences("splash_prefs", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("videoIsMuted", state).commit(); // Use commit() for immediate write
            }
        } catch (Exception e) {
            System.out.println("SetSplashVideoMute error: " + e.getMessage());
        }
    }
    /**
     * Returns false in three cases alike: no context, any exception, or the key was never written.
     */
    public static boolean GetSplashVideoMute() {
        try {
            if (PackageOperation.context != null) {
                SharedPreferences prefs = PackageOperation.context.getSharedPreferences("splash_prefs", Context.MODE_PRIVATE);
                return prefs.getBoolean("videoIsMuted", false);
            }
        } catch (Exception e) {
            System.out.println("GetSplashVideoMute error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Resizes the surface so the video keeps its aspect ratio and covers it fully. One side equals
     * the surface and the other is equal or larger, and the centered overflow falls outside the
     * view.
     */
    public static void changeVideoSize(Activity context,SurfaceView surfaceView, Handler videoTimeoutHandler)
    {
        // Saved so NotifyUnityVideoOver can clear whatever is still pending on this handler when
        // playback ends.
        s_videoTimeoutHandler = videoTimeoutHandler;
        System.out.println("Unity : video changeVideoSize");
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        System.out.println("Unity : changeVideoSize surfaceWidth :" + surfaceWidth + "surfaceHeight" + surfaceHeight
                + " videoWidth " + videoWidth + " videoHeight " +  videoHeight);
        
        String manufacturer = android.os.Build.BRAND;
        System.out.println( "Unity : changeVideoSize manufacturer :" + manufacturer);
        // Before the player knows the video size it reports 0, and dividing by a zero dimension
        // below would give an infinite ratio, so the layout is left untouched; one device brand is
        // skipped the same way.
        if(manufacturer.equalsIgnoreCase("HONOR") || videoHeight == 0 || videoWidth == 0 )
        {
            System.out.println("Unity : changeVideoSize end");
            return;
        }
        // Compares width-to-height ratios. Example: surface 1080x1920 gives 0.5625 and video
        // 1920x1080 gives 1.778, so the surface is not wider and the else branch makes the video
        // 1920*1.778=3413 wide and 1920 high.
        boolean surfaceIsWider = (float)surfaceWidth/surfaceHeight > (float)videoWidth/videoHeight;
        if (surfaceIsWider){
            System.out.println("Unity : isSufaceWithRateBig");
            // The surface is relatively wider, so the video takes the full surface width and its
            // height grows past the surface height in proportion.
            videoHeight = (int)( surfaceWidth*((float)videoHeight/(float)videoWidth));
            videoWidth = surfaceWidth;
        }else{
            videoWidth = (int)( surfaceHeight*((float)videoWidth/(float)videoHeight));
            videoHeight= surfaceHeight;
        }

        System.out.println("Unity : changeVideoSize videoWidth :" + videoWidth + " videoHeight "+ videoHeight);
        // Gravity.CENTER centers the oversized view, so the cropped overflow is split equally
        // between both sides.
        final FrameLayout.LayoutParams lpNew = new FrameLayout.LayoutParams( videoWidth,  videoHeight, Gravity.CENTER);

        System.out.println("Unity : changeVideoSize videoWidth lpNew:" + lpNew.width + " videoHeight "+ lpNew.height
                + " left " + lpNew.leftMargin + " right " + lpNew.rightMargin + " gravity " + lpNew.gravity);

        surfaceView.setLayoutParams(lpNew);
        System.out.println("Unity : changeVideoSize end");
    }
    /**
     * Not assigned in this class except being cleared; whoever sets it expects
     * NotifyUnityVideoOver to finish that activity when the video ends.
     */
    public static Activity  s_mediaPlayerActivity;
    /**
     * Cleared by NotifyUnityVideoOver after its pending messages are removed, so each
     * changeVideoSize call supplies a fresh one.
     */
    private static Handler s_videoTimeoutHandler;
    /**
     * Plays a file from the package assets on the given surface. prepare blocks the calling thread
     * until the player is ready. Every exception is only printed, so on failure neither listener
     * runs and the half-built player stays in mediaPlayer until the next call releases it.
     */
    public static void PlayVideoImpl(SurfaceHolder holder, String videoPath, Boolean videoIsMuted) {
        System.out.println("Unity : videoPath is:" + videoPath);

        try {
            if (mediaPlayer != null) {
                mediaPlayer.release(); // the previous player, unfinished or never prepared
            }
            mediaPlayer = new MediaPlayer(); // 创建MediaPlayer对象
            mediaPlayer.setDisplay(holder);//设置视频画板
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mediaPlayer.reset();
            //获得视频文件
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(videoPath);//openFd()方法用以打开assets目录下指定name的视频文件的文件描述符
            //将前面得到的视频文件的位置等数据赋予视频文件
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            // The start offset and length locate the asset inside the package file; the player
            // keeps its own reference to the descriptor, so closing it right after setDataSource
            // is allowed.
            fileDescriptor.close();
            //缩放并裁剪以填满画面
            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mediaPlayer.setLooping(false);// 不循环播放

            // Unboxing a null Boolean here throws NullPointerException, which the final catch
            // absorbs, and then playback never starts.
            if (videoIsMuted)
            {
                mediaPlayer.setVolume(0.0f,0.0f);
            }
            else
            {
                mediaPlayer.setVolume(1.0f,1.0f);
            }
            System.out.println("PlayVideoImpl isMuted:" + videoIsMuted);
            // Returning true marks the error as handled, so the completion listener is not also
            // invoked and NotifyUnityVideoOver runs once for the error.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {//错误监听器
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    System.out.println("Unity : mediaPlayer onError is:" + what);
                    Log.d("Unity", "Error: " + what + "," + extra);
                    NotifyUnityVideoOver();
                    return true;
                }
            });
            // A normal end of playback takes the same teardown path as an error, so Unity hears
            // about both in the same way.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//监听视频是否播放完整
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    System.out.println("Unity : video is played over.");
                    NotifyUnityVideoOver();
                }
            });

            // start is legal only after prepare has succeeded; if prepare throws, start is skipped
            // and control jumps to the matching catch.
            mediaPlayer.prepare();//播放前的准备
            mediaPlayer.start();//开始播放
        } catch (IllegalArgumentException e) {
            System.out.println("Unity : IllegalArgumentException is encountered.");
            e.printStackTrace();
        }catch(SecurityException e){
            System.out.println("Unity : SecurityException is encountered.");
            e.printStackTrace();
        }catch(IllegalStateException e){
            System.out.println("Unity : IllegalStateException is encountered.");
            e.printStackTrace();
        }catch (IOException e) {
            System.out.println("Unity : IOException is encountered.");
            e.printStackTrace();
        } catch (Exception e)
        {
            System.out.println("Unity : Exception is encountered.");
            e.printStackTrace();
        }

        // Printed even when an exception stopped playback, so this line alone does not prove the
        // video started.
        System.out.println("Unity : videoPath started:" + videoPath);
    }

    /**
     * Safe to call more than once. The player is stopped, released and reported to Unity only
     * while mediaPlayer is non-null, and the handler and activity steps do nothing once their
     * fields are cleared.
     */
    public static void NotifyUnityVideoOver() {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            // Sends OnNotifyVideoPlayedOver to the Unity object named Cube; it is sent only when a
            // player existed, so a repeated call does not notify Unity twice.
            UnityPlayer.UnitySendMessage("Cube", "OnNotifyVideoPlayedOver", "NotifyUnityVideoOver");
        }

        if (s_videoTimeoutHandler != null) {
            System.out.println("Unity : NotifyUnityVideoOver removeCallbacksAndMessages");
            // Passing null removes every pending message and callback on this handler, so nothing
            // queued for the video fires after it is over.
            s_videoTimeoutHandler.removeCallbacksAndMessages(null);
        }
        s_videoTimeoutHandler = null;
        if (s_mediaPlayerActivity != null) {
            System.out.println("Unity : s_mediaPlayerActivity is..." + s_mediaPlayerActivity.getClass());
            boolean bSkipSetSplash = false;
            // When the finished activity is HLMJMainActivity, the method returns right after
            // finishing it and relaunches nothing.
            if (s_mediaPlayerActivity.getClass().equals(HLMJMainActivity.class)){
                bSkipSetSplash = true;
            }
            s_mediaPlayerActivity.finish();
            s_mediaPlayerActivity = null;
            if (bSkipSetSplash)
                return;
            // Return to default Unity screen
            if (PackageOperation.context != null) {
                System.out.println("Unity : s_mediaPlayerActivity context is..." + PackageOperation.context.getClass());
            } else {
                System.out.println("Unity : s_mediaPlayerActivity context is null");
            }
            // A relaunch happens only when the activity stored by init is something other than
            // HLMJMainActivity.
            if (PackageOperation.context != null && !PackageOperation.context.getClass().equals(HLMJMainActivity.class))
            {
                System.out.println("Unity : start main activity... ");
                Util.LogVideoTimestamp(PackageOperation.context, false);
                try {
                    // Reuses the intent that started the stored activity. It is rewritten into a
                    // MAIN/LAUNCHER intent aimed at a fixed component, marked with isSplash=true,
                    // and started in a new task that replaces the existing one (NEW_TASK with
                    // CLEAR_TASK).
                    Intent videoIntent = ((Activity)context).getIntent();
                    if (videoIntent != null) {
                        System.out.println( "Unity : start main activity intent... "  );
                        Log.i("HLMJ", "NotifyUnityVideoOver intent detail  " + intentToString(videoIntent));
                        videoIntent.setAction(Intent.ACTION_MAIN);
                        videoIntent.removeCategory(Intent.CATEGORY_DEFAULT);
                        videoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        videoIntent.setComponent(null);
                        videoIntent.setComponent(new ComponentName("com.jaltalio.happymj","com.onevcat.uniwebview.AndroidPlugin"));
                        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        videoIntent.putExtra("isSplash",true);
                        Log.i("HLMJ", "NotifyUnityVideoOver intent detail after " + intentToString(videoIntent));

                    } else {
                        System.out.println( "Unity : start main activity not intent... " );
                        // This fallback names no component or package, so the system resolves it
                        // from the action and category alone.
                        videoIntent= new Intent();
                        videoIntent.setAction(Intent.ACTION_MAIN);
                        videoIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                        videoIntent.putExtra("isSplash",true);
                    }
                    PackageOperation.context.startActivity( videoIntent);
                }catch(Exception e ) {
                    Log.i("HLMJ PackageOperation", e.getMessage());
                }
            }
        }
    }

    /**
     * Free bytes equal available blocks times block size, computed in long. For example, 1,000,000
     * blocks of 4096 bytes give 4,096,000,000, past the int range. Any failure returns 0, which
     * looks the same as full storage.
     */
    public static long GetExternalSpaceAvailable() {
        long externalSpaceAvailable = 0;
        try
        {
            final StatFs statFs = new StatFs(Util.GetFilePath(PackageOperation.context));

            long availableBlocks = statFs.getAvailableBlocks();
            long blockSizeLong = statFs.getBlockSize();

            externalSpaceAvailable = availableBlocks * blockSizeLong;
        }
        catch(Exception e)
        {
            System.out.println("Unity : GetExternalSpaceAvailable exception encountered, exception is:" + e.toString());
            externalSpaceAvailable = 0;
        }
        return externalSpaceAvailable;
    }

    /**
     * Converts bytes to whole megabytes by dividing by 1048576 (2^20) and truncating;
     * 3,221,225,472 available bytes return 3072.
     */
    public static int GetSystemMemoryAvailable()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager)
        {
            return 0;
        }
        activityManager.getMemoryInfo(mi);

        long availableMegs = mi.availMem / 1048576L;

        return (int)availableMegs;
    }

    /**
     * Returns the path of this app's installed base package file, or an empty string when the
     * package manager or application info is unavailable.
     */
    public static String GetInstalledApkPath() {
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager)
        {
            Log.d("Unity", "null == packageManager in GetInstalledApkPath.");
            return "";
        }

        try {
            ApplicationInfo appInfo =  packageManager.getApplicationInfo(context.getPackageName(), 0);

            if (null == appInfo)
            {
                Log.d("Unity", "null == appInfo in GetInstalledApkPath.");
                return "";
            }
            else
            {
                return appInfo.sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("Unity", "context.getPackageName failed.");
            return "";
        }
    }

    /**
     * Reads the integer meta-data entry CHANNEL_DENGTA from the manifest and returns it in
     * decimal. Bundle.getInt yields 0 when the key is absent or not an int, so "0" comes back in
     * that case. An empty string means the lookup itself failed or there is no meta-data.
     */
    public static String GetInstalledApkChannelName()
    {
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager)
        {
            Log.d("Unity", "GetInstalledApkChannelName, null == packageManager");
            return "";
        }

        try {
            Log.d("Unity", "getPackageName:" + context.getPackageName());

            ApplicationInfo appInfo =  packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (null == appInfo.metaData)
            {
                Log.d("Unity", "GetInstalledApkChannelName, null == ApplicationInfo");
                return "";
            }
            else
            {
                int channelId = appInfo.metaData.getInt("CHANNEL_DENGTA");
                String channelName = String.format("%d", channelId);
                Log.d("Unity", "GetInstalledApkChannelName, CHANNEL_DENGTA:" + channelName);
                return channelName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Unity", "GetInstalledApkChannelName, context.getPackageName failed.");
            return "";
        }
    }

    /**
     * Parses the package archive at apkPath rather than the installed app, and returns its
     * versionName. The result is null when the archive sets no version name and an empty string
     * when it cannot be parsed.
     */
    public static String GetInstalledApkVersionName(String apkPath)
    {
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager)
        {
            Log.d("Unity", "GetInstalledApkVersionName, null == packageManager");
            return "";
        }

        try {
            Log.d("Unity", "getPackageName:" + context.getPackageName());

            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);

            if (null == packageInfo)
            {
                Log.d("Unity", "GetInstalledApkVersionName, null == packageInfo");
                return "";
            }
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Unity", "GetInstalledApkVersionName, context.getPackageName failed.");
            return "";
        }
    }

    public static void InstallApk(String apkPath)
    {
        Log.d("Unity", "Enter java implementation InstallApk...");

        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From 7.0 a file:// URI may not leave the app: the installer gets a FileProvider URI it may read
            intent.setDataAndType(TSDKFileProvider.getUriForFile(context, context.getPackageName() + ".TSDKFileProvider", new File(apkPath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse("file://"+apkPath) , "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        context.startActivity(intent);
    }

    public static void InstallApkFromMarket(String packagename)
    {
        Log.d("Unity", "Enter java implementation InstallApkFromMarket...");

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + packagename));
        context.startActivity(i);
    }

    /**
     * Result codes: -1 for no connectivity service or no active network, 0 for Wi-Fi, 1 for
     * mobile, and 10000 for any other active network type.
     */
    public static int GetNetworkType()
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connManager)
        {
            Log.d("Unity", "GetNetworkType, null == connManager");
            return -1;
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (null == networkInfo)
        {
            Log.d("Unity", "GetNetworkType, null == networkInfo");
            return -1;
        }


        if (ConnectivityManager.TYPE_WIFI == networkInfo.getType())
        {
            return 0;
        }
        else if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType())
        {
            return 1;
        }
        else
        {
            return 10000;
        }

    }

    /**
     * Result codes: -1 for no service or no active network, 1 when the active network reports
     * itself available, and 0 otherwise.
     */
    public static int GetNetworkState() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connManager) {
            Log.d("Unity", "GetNetworkType, null == connManager");
            return -1;
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (null == networkInfo) {
            Log.d("Unity", "GetNetworkType, null == networkInfo");
            return -1;
        }

        if (networkInfo.isAvailable()) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Enqueues the URL with the system DownloadManager and registers a one-shot receiver on the
     * stored activity. When this download completes successfully, the receiver opens the result in
     * the package installer. The request id is captured so each call's receiver reacts only to its
     * own download.
     */
    public static void DownloadUrl(String url)
    {
        Log.d("Unity", "Enter java implementation DownloadUrl...");

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("\u6d93\u5b2d\u6d47");

        final long enqueuedId = downloadManager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Completion broadcasts for other downloads arrive too; they are ignored, and
                    // this receiver stays registered until its own id arrives.
                    if (downloadId != enqueuedId) {
                        return;
                    }
                    // Unregistered before the status check, so a failed download also ends the
                    // registration and nothing fires again.
                    context.unregisterReceiver(this);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    // An empty cursor, for example when the download row no longer exists, skips
                    // the install, and the cursor is still closed below.
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {
                            Intent intent_install = new Intent();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From 7.0 the local file name may not be read nor a file:// URI leave the
                                // app: the installer reads the download's own content URI
                                intent_install.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
                                intent_install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                String filepath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                Log.d("Unity", "[VersionUpdate]Saved to local file:" + filepath);
                                intent_install.setDataAndType(Uri.parse("file://"+filepath) , "application/vnd.android.package-archive");
                            }
                            intent_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent_install.setAction(Intent.ACTION_VIEW);
                            context.startActivity(intent_install);
                        }
                    }
                    c.close();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, intentFilter);

    }



    //检测底部软件虚拟键是否存在
    public static boolean HasSoftKeys(){
        // True only when the device reports neither a permanent menu key nor a hardware back key;
        // below Ice Cream Sandwich the check is skipped and false is returned.
        boolean hasSoftwareKeys = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if(!hasMenuKey && !hasBackKey) {
                //存在
                hasSoftwareKeys = true;
            }
        }

        return hasSoftwareKeys;
    }

    public static void EnableWifi(boolean bEnable)
    {
        WifiManager wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(bEnable);

    }

    /**
     * A null intent gives the text "null"; otherwise the intent's own text is followed by its
     * extras as formatted by bundleToString.
     */
    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        return intent.toString() + " " + bundleToString(intent.getExtras());
    }

    /**
     * Produces text such as Bundle[isSplash=true, ids=[1, 2]], in the order keySet returns. Arrays
     * are expanded element by element because their own toString shows only type and hash, and
     * nested bundles recurse. On an exception the text ends with what was appended so far plus the
     * closing bracket.
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder b = new StringBuilder();
        b.append("Bundle");
        b.append('[');
        try {
            if (bundle == null) {
                b.append("null");
            } else {
                // The flag inserts the ", " separator before every entry except the first.
                boolean first = true;
                for (String key : bundle.keySet()) {
                    if (!first) {
                        b.append(", ");
                    }
                    b.append(key).append('=');
                    Object value = bundle.get(key);
                    // A String[] is also a CharSequence[], so such a value matches whichever of
                    // those checks comes first; both print the same text.
                    if (value instanceof int[]) {
                        b.append(Arrays.toString((int[]) value));
                    } else if (value instanceof byte[]) {
                        b.append(Arrays.toString((byte[]) value));
                    } else if (value instanceof boolean[]) {
                        b.append(Arrays.toString((boolean[]) value));
                    } else if (value instanceof short[]) {
                        b.append(Arrays.toString((short[]) value));
                    } else if (value instanceof long[]) {
                        b.append(Arrays.toString((long[]) value));
                    } else if (value instanceof float[]) {
                        b.append(Arrays.toString((float[]) value));
                    } else if (value instanceof double[]) {
                        b.append(Arrays.toString((double[]) value));
                    } else if (value instanceof String[]) {
                        b.append(Arrays.toString((String[]) value));
                    } else if (value instanceof CharSequence[]) {
                        b.append(Arrays.toString((CharSequence[]) value));
                    } else if (value instanceof Parcelable[]) {
                        b.append(Arrays.toString((Parcelable[]) value));
                    } else if (value instanceof Bundle) {
                        b.append(bundleToString((Bundle) value));
                    } else {
                        b.append(value);
                    }
                    first = false;
                }
            }
        } catch (Exception e) {
            Log.i("HLMJ HLMJMainActivity", e.getMessage());
        }
        b.append(']');
        return b.toString();
    }
}
