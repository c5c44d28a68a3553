/*
 * Hosts the Unity game as the launching activity and connects it to Android and the bundled SDKs.
 * A static initializer loads native plugins first. onCreate then sends a fresh process on to
 * SplashActivity unless the intent carries isSplash, and after that copies config assets, starts
 * GCloudAppLifecycle, TDataMaster, push, screenshot and sensitive-info setup. Lifecycle callbacks
 * forward to GCloudAppLifecycle and, in several, TDataMaster. onResume and onPause pair the
 * network receiver and screenshot observer. Public methods serve the C# side, reply through
 * UnityPlayer.UnitySendMessage, and route reward-video calls by SDK type code through
 * GetADController to one static controller.
 */
package com.jaltalio.happymj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.qq.e.adnet.ProductConfig;
import com.jaltalio.happymj.RewardVideo.AdSdkType;
import com.jaltalio.happymj.RewardVideo.GDTRewardVideoADController;
import com.jaltalio.happymj.RewardVideo.IBaseADController;
import com.jaltalio.mic.hlddzDownloader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.qgame.TSDK4CSharpHelper;
import com.tencent.qgame.apn.Global;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.systemutility.PackageOperation;
import com.tencent.tdm.TDataMaster;
import com.tencent.yybutil.apkchannel.ApkChannelUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.happygame.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HLMJMainActivity
        extends UnityPlayerActivity
        implements ScreenshotObserver.IOnScreenshotTakenListener
{

    /**
     * Created in onCreate with the application context and this activity as listener, started in
     * onResume and stopped in onPause; it stays null until onCreate reaches that step, which is
     * why both callbacks check it.
     */
    private ScreenshotObserver m_screenshotObserver = null;

    /**
     * Forwards the captured image path unchanged to the Unity object JavaCallbackObject, method
     * AndroidScreenCapture, so the game receives each screenshot the observer detects.
     */
    @Override
    public void onScreenshotTaken(String shotPath)
    {
        Log.i("ScreenCapture", "shot path=" + shotPath);
        UnityPlayer.UnitySendMessage("JavaCallbackObject", "AndroidScreenCapture", shotPath);
    }

    /**
     * Only a missing permission is reported, so the string sent to Unity here is always "false"; a
     * granted permission produces no message at all.
     */
    @Override
    public void onScreenshotCheckPermission(boolean hasPermission)
    {
        if(!hasPermission)
        {
            UnityPlayer.UnitySendMessage("JavaCallbackObject", "AndroidScreenCaptureCheckPermission", String.valueOf(hasPermission));
        }
    }

    /**
     * Reads the image at savePath on the UI thread, writes it as a quality-100 JPEG named by the
     * current millisecond time into an HLMJ folder, registers it with the gallery, and reports the
     * outcome to Unity as AndroidSavePicCmp. If the source is missing or cannot be decoded,
     * nothing is written and no callback is sent.
     */
    public void SaveScreen( String savePath){
        final String path  = savePath;
        this.runOnUiThread(new Runnable() {
            public void run() {
                Bitmap bitmap =getDiskBitmap(path);
                if (bitmap != null) {
                    // mkdir creates only this last folder level, so the directory returned by
                    // Util.GetFile has to exist already for the write below to succeed.
                    File appDir = new File(Util.GetFile(mContext), "HLMJ");
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                    // A call at time 1700000000000 ms produces 1700000000000.jpg; two saves in the
                    // same millisecond would reuse the same name and overwrite the first file.
                    String fileName =System.currentTimeMillis() + ".jpg";
                    File file = new File(appDir, fileName);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Inserts the written file into the MediaStore images table so it shows in the
                    // gallery; a failure is logged and does not stop the scan broadcast or the
                    // Unity callback.
                    try {
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                                file.getAbsolutePath(), fileName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + file.getAbsolutePath())));

                    // The value reported to Unity is just whether the file exists after the write,
                    // so a failed compress that left an empty file still reports "true".
                    Boolean result = file.exists();
                    Log.i("SaveScreen S", "shot path");
                    UnityPlayer.UnitySendMessage("JavaCallbackObject", "AndroidSavePicCmp", result.toString());
                }
                return;
            }
        });
    }

    /**
     * Returns null when the file does not exist, when BitmapFactory cannot decode it, or when any
     * exception is thrown; SaveScreen treats null as "do nothing".
     */
    private Bitmap getDiskBitmap(String pathString)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(pathString);
            if(file.exists())
            {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e)
        {
        }
        return bitmap;
    }


    private static final int MAX_WAIT_TIME = 2;
    /**
     * Message codes for the two delayed orientation checks that onResume schedules after a pause;
     * onResume and onDestroy remove them by these codes.
     */
    private static final int RESUME_ORIENTATION_ONE_TIMEOUT = 1;
    private static final int RESUME_ORIENTATION_TWO_TIMEOUT = 2;
    /**
     * Window size in pixels taken from the resource display metrics during onCreate; it is logged
     * there and kept for the life of the instance.
     */
    private int initWidth;
    private int initHeight;

    /**
     * Static application context assigned in onCreate; getIMei, getAndroid, getWifiMac,
     * SaveScreen, IsFoldableScreen and the ad methods read it, so calling them before onCreate
     * passes null onward.
     */
    private static Context mContext = null;

    /**
     * Created in onInitTSDK and handed to Global's init; being static, a later onCreate replaces
     * the previous view.
     */
    private static GLSurfaceView mSurfaceView = null;

    /**
     * Static so that one filter and one receiver are built lazily and reused by every
     * register/unregister pair across onResume and onPause.
     */
    private static IntentFilter mNetworkStateChangedFilter = null;
    private static BroadcastReceiver mNetworkStateIntentReceiver = null;

    /**
     * Runs once, when the class is first initialized and before any instance exists: it loads the
     * GCloud plugin libraries through loadPluginByReflection, then the adapter and SDK native
     * libraries in a fixed sequence, with CallNativeMethod.checkFileMask run between the first two
     * System.loadLibrary calls.
     */
    static
    {
        //加载gcloud
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("MSDKUnityAdapter");
        loadPluginByReflection("gcloud");
        // 加载必要静态库，库名为"lib[XXX]_shared.so"，则此处填"[XXX]"
        System.loadLibrary("UnityAdapterNew_shared");
        CallNativeMethod.checkFileMask();
        System.loadLibrary("TSDK4CSharp-mono_shared");
        System.loadLibrary("tgpa");
    }

    /**
     * Global flag written by SetMusicOn; it is public and static so other classes can read the
     * current music state without an activity reference.
     */
    public static boolean IsMusicOn = true;
    public static ClipboardManager clipboard = null;

    /**
     * Single reward-video controller shared by all instances; it stays null until the background
     * thread started by InitADController assigns it.
     */
    private static IBaseADController m_adController = null;

    /**
     * Prefers the plugin loader's static loadLibrary, located by reflection; if the class or
     * method is missing or the call throws, it falls back to a direct System.loadLibrary with the
     * same name.
     */
    public static void loadPluginByReflection(String libName) {
        try {
            Class<?> clazz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = clazz.getDeclaredMethod("loadLibrary", String.class);
            // loadLibrary is invoked as a static method, so the Class object passed as the target
            // has no effect on the call.
            method.invoke(clazz, libName);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fallback path: the name is passed straight to System.loadLibrary, which resolves it
            // as lib<name>.so.
            try {
                System.loadLibrary(libName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HLMJMainActivity()
    {
        Log.v("HLMJ","HLMJMainActivity");
    }

    public void OpenBeaconTest(){
        Log.v("HLMJ","Open Beacon");
        // Switches UserAction logging on with both flags true; only called on demand from the
        // game.
        UserAction.setLogAble(true, true);
    }

    /**
     * Returns the raw API level, for example 28 on Android 9 (P).
     */
    public int VERSIONNumber(){
        return Build.VERSION.SDK_INT;
    }

    public void OpenLocationDialg(){
        JumpPermissionManagement.GoToSetting(this);
    }

    /**
     * Creates a fresh GLSurfaceView, stores it in the static mSurfaceView and hands it with this
     * activity to Global's init; onCreate calls this after the GCloud lifecycle has received
     * onCreate.
     */
    public void onInitTSDK()
    {
        mSurfaceView = new GLSurfaceView(this);
        if (mSurfaceView != null) {
            Log.v("HLMJ","onInitTSDK::CreateSurfaceView");
        }
        Log.v("HLMJ","onInitTSDK::InitGlobal");
        Global.g().init(this, mSurfaceView);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Logs a dump of the launching intent through PackageOperation.intentToString before calling
     * super, then notifies TDataMaster and GCloudAppLifecycle.
     */
    @Override
    protected void onStart()
    {
        Log.i("HLMJ HLMJMainActivity","onStart 0");
        Intent tInten = getIntent();
        if(tInten!=null)
        {
            Log.i("HLMJ", "onStart intent");
            String tStr = PackageOperation.intentToString(tInten);
            Log.i("HLMJ", "onStart detail" + "  " + tStr);
        }
        // super.onStart runs before the SDK notifications so that Unity and the activity are
        // started when those SDKs react.
        super.onStart();
        TDataMaster.getInstance().onStart();
        GCloudAppLifecycle.Instance.onStart();
        Log.i("HLMJ","onStart 1");
    }


    @Override
    protected void onStop()
    {
        // Mirrors onStart: super first, then TDataMaster and GCloudAppLifecycle are told the
        // activity stopped.
        super.onStop();
        TDataMaster.getInstance().onStop();
        GCloudAppLifecycle.Instance.onStop();
    }
    // --------------上面代码定义了生命周期函数，代码简单，不作展开-------------
    private final int USER_GRANTED = 0;
    /**
     * Result codes placed in the requestResult field of the OnRequestPermissionCallBack string: 0
     * granted, -1 refused, -2 refused with "don't ask again".
     */
    private final int USER_REFUSE = -1;
    private final int USER_REFUSE_ANDDONTASK = -2;

    /**
     * Set just before finish() when onCreate sends this instance on to SplashActivity, so other
     * code can see this instance is being discarded.
     */
    public boolean isJumpToSplash = false;

    /**
     * Sets Activity's private mCalled flag through reflection. The framework checks that flag
     * after lifecycle callbacks to confirm super was called, so setting it lets onCreate and
     * onDestroy return without calling super. Returns false if the field cannot be reached or set.
     */
    protected boolean MakeCall()
    {
        try {
            Field field = Activity.class.getDeclaredField("mCalled");
            field.setAccessible(true);
            field.set(this, true);
            Log.i("HLMJ HLMJMainActivity","MakeCall Field finish");
        } catch (Exception e) {
            Log.i("HLMJ HLMJMainActivity","MakeCall field error");
            return false;
        }
        Log.i("HLMJ HLMJMainActivity","MakeCall end");
        return true;
    }

    /**
     * Decides whether this launch already came through the splash screen. It returns true only
     * when the intent extras carry isSplash=true; otherwise it starts SplashActivity, and onCreate
     * treats false as "finish this instance now".
     */
    private boolean PlaySplashActivity()
    {
        Intent tInten = getIntent();
        boolean hasSplash = false;
        if (tInten != null) {
            Log.i("HLMJ HLMJMainActivity","onCreate begin");
            Bundle extras = tInten.getExtras();
            if( extras !=null)
            {
                // A missing extras bundle or missing key both count as false, so a plain launcher
                // intent always triggers the redirect.
                hasSplash = extras.getBoolean("isSplash", false);
                Log.i("HLMJ HLMJMainActivity","onCreate begin isSplash " + hasSplash);
            }

            if(!hasSplash)
            {
                // Reuses the incoming intent, with its data and extras, but retargets it
                // explicitly at SplashActivity and swaps the launcher category for the default
                // one.
                tInten.setAction("happymj.Splash");
                tInten.removeCategory(Intent.CATEGORY_LAUNCHER);
                tInten.addCategory(Intent.CATEGORY_DEFAULT);
                tInten.setComponent(null);
                ComponentName _comp = new ComponentName("com.jaltalio.happymj", "com.jaltalio.happymj.SplashActivity");
                tInten.setComponent(_comp);
                // NEW_TASK together with CLEAR_TASK makes SplashActivity start in a cleared task,
                // so this activity is not left underneath it.
                tInten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(tInten);
                // onCreate will return without calling super.onCreate, so mCalled is set here to
                // keep the framework from throwing; isPretendCall then tells onDestroy to take the
                // same path.
                if (MakeCall()) {
                    isPretendCall = true;
                }
                Log.i("HLMJ HLMJMainActivity","onCreate startActivity");
            }
        }else
        {
            Log.i("HLMJ HLMJMainActivity","onCreate begin intent null");
            // With no intent at all, an implicit intent for the happymj.Splash action is started
            // instead; MakeCall is not invoked on this path.
            Intent intent = new Intent();
            intent.setAction("happymj.Splash");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return hasSplash;
    }

    /**
     * True only for an instance that redirected to SplashActivity and successfully set mCalled;
     * onDestroy then skips super.onDestroy and the GCloud destroy notification.
     */
    private boolean isPretendCall = false;

    /**
     * Request code passed to RequestPermission by GCloudSDKRequestDynamicPermissions;
     * onRequestPermissionsResult echoes whatever code it receives back to Unity.
     */
    final private int PermissionRequestCode = 100;
    // 封装好的申请权限API
    private void RequestPermission(Activity activity, List<String> permissions, int requestCode) {
        // 1. 合法性判断
        if (activity == null || permissions == null) {
            return;
        }

        // Null entries are skipped and already granted permissions are dropped, so only the
        // missing ones are asked for.
        List<String> deniedPermissions = new ArrayList<>();
        // 2. 判断是否有未允许的权限，有的话，加入未允许列表
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (permission != null) {
                int grantResult = ContextCompat.checkSelfPermission(
                        activity.getApplicationContext(), permission);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }
        // 3. 申请未被允许的权限
        if (deniedPermissions.size() > 0) {
            // All missing permissions go into one system request, whose answer arrives in
            // onRequestPermissionsResult with the same requestCode; an empty list makes no
            // request.
            ActivityCompat.requestPermissions(activity,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    requestCode);
        }
    }

    /**
     * Set at the end of onPause and cleared at the end of onResume, onCreate and onDestroy;
     * onResume uses it to run the landscape checks only when returning from a pause.
     */
    private boolean isPause = false;
    /**
     * Handler for the delayed orientation checks; onResume replaces it after clearing its pending
     * messages, and onDestroy clears and drops it.
     */
    private Handler delayTimeoutHandler = null;
    /**
     * Activity reference the delayed handler uses to request landscape; it is set in onResume just
     * before the messages are posted.
     */
    private HLMJMainActivity thisForHandle = null;
    /**
     * Static, so only the first onCreate in a process runs the splash check; later instances,
     * including the one SplashActivity starts, go straight to full setup.
     */
    private static boolean isFirst = false;
    /**
     * Builds the list of permissions to request at startup and passes it to RequestPermission,
     * which asks only for entries not yet granted.
     */
    private void GCloudSDKRequestDynamicPermissions() {
        // 1. 创建存放需要动态申请的权限
        List<String> requestPermissions = new ArrayList<>();
        // 2. 申请权限
        RequestPermission(this, requestPermissions, PermissionRequestCode);
    }

    /**
     * Order matters throughout: the hidden-API dialog is suppressed first, then the splash check
     * may finish this instance early. Window flags and layout mode are applied before
     * super.onCreate builds the Unity view, and GCloud observers are registered before
     * GCloudAppLifecycle.onCreate. After that, the SDKs, screenshot observer and device-info
     * reporting are initialized.
     */
    protected void onCreate(Bundle arg0) {

        isPause = false;
        Log.i("HLMJ HLMJMainActivity","onCreate begin isFirst " + isFirst);
        // Runs before any other setup so the reflective calls later in startup do not bring up the
        // system dialog on API 28 and above.
        closeAndroidPDialog();
        // isFirst is flipped before PlaySplashActivity runs, so even if the redirect throws, no
        // later onCreate in this process repeats the check.
        if (!isFirst) {
            isFirst = true;
            Log.i("HLMJ", "onCreate begin isFirst false");
            try
            {
                // When the splash has not run yet, this instance finishes immediately and returns;
                // nothing below, including super.onCreate, runs for it.
                if(!PlaySplashActivity())
                {
                    Log.i("HLMJ HLMJMainActivity","onCreate finish");
                    isJumpToSplash = true;
                    finish();
                    return;
                }
            }catch( Exception e)
            {
                Log.i("HLMJ HLMJMainActivity",e.getMessage());
            }
        }
        // Copies every file under the TSDKConfig and hu_hash asset folders into same-named folders
        // in internal storage, overwriting earlier copies, before any SDK is initialized.
        unZipAssetFiles("", "TSDKConfig");
        unZipAssetFiles("", "hu_hash");

        // requestWindowFeature must be called before the content view is set, which happens inside
        // super.onCreate, so it has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The cutout and fullscreen layout is applied before super.onCreate creates the Unity
        // view, so the view is first laid out with those window attributes.
        SetLayoutMode();
        Log.i("HLMJ","onCreate test befor super");
        try
        {
            // An exception from super.onCreate is only logged, and initialization goes on.
            super.onCreate(arg0);
        }catch( Exception e)
        {
            Log.i("HLMJ","super onCreate:" + e.getMessage());
        }

        // The listeners are registered by class name so GCloudAppLifecycle can dispatch every
        // later lifecycle call to them, including the onCreate forwarded below.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");// 自定义应用生命周期监听
        GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");


        // 请在依赖注入和插件加载等都完成了之后, 再调用“onCreate”生命周期
        GCloudSDKRequestDynamicPermissions();
        // Receives the same saved-state bundle as super.onCreate; the GCloud listeners registered
        // above get this call first, before TSDK and the other SDKs are set up.
        GCloudAppLifecycle.Instance.onCreate(this, arg0);

        Log.i("HLMJ","HLMJMainActivity::onCreate");

        //强制使用系统的WebView，而非x5内核
        QbSdk.forceSysWebView();

        // TSDK is initialized before PackageOperation and the downloader, then TSDK4CSharpHelper
        // receives the application info.
        onInitTSDK();
        PackageOperation.init(this);
        hlddzDownloader.init(this);
        TSDK4CSharpHelper.mAppInfo = getApplicationContext().getApplicationInfo();
        // Resource display metrics may exclude system bars, so these values can be smaller than
        // the real metrics logged at the end of onCreate.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        initWidth = displayMetrics.widthPixels;
        initHeight = displayMetrics.heightPixels;
        Log.i("HLMJ", "HLMJMainActivity::getDisplayMetrics,width:" + initWidth +  " height:" + initHeight);
        // Passes any URI the app was opened with to Unity on the first launch; onNewIntent does
        // the same for later intents.
        getSchemeURIData();
        // From here on the static context is set, so the device-info and ad methods that read
        // mContext can be used.
        mContext = getApplicationContext();
        // Built with the application context and this activity as listener, then initialized; it
        // is started only in onResume.
        m_screenshotObserver = new ScreenshotObserver(mContext,this);
        m_screenshotObserver.init();

        //init sensitive
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        // Produces {"AndroidID":"…", "WiFiMacAddress":"…", "Imei":"…"} by plain concatenation of
        // the three InfoCacheUtil values, after collection has been enabled on the line before.
        String jsonString = "{\"AndroidID\":\"" + InfoCacheUtil.GetAndroidID(mContext)
                + "\", \"WiFiMacAddress\":\"" + InfoCacheUtil.GetWifiMac(mContext)
                + "\", \"Imei\":\"" + InfoCacheUtil.GetIMei(mContext) + "\"}";
        MSDKSensitive.setSensitiveInfo(jsonString);

        // Gives PermissionUtils the activity context it uses when onRequestPermissionsResult asks
        // it to sort the results.
        InitPermissionUtils(this);

        // TDataMaster gets the application context here, after its onStart and onResume hooks have
        // been wired into the lifecycle methods.
        TDataMaster.getInstance().initialize(getApplicationContext());

        // getRealMetrics exists only from API 17; the full physical size is logged for comparison
        // with initWidth and initHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            Log.i("HLMJ", "HLMJMainActivity::getRealMetrics,width:" + metrics.widthPixels +  " height:" + metrics.heightPixels);
        }
        Log.i("HLMJ", "onCreate test end");
    }

    /**
     * On API 28 and above, makes the window fullscreen and lets content extend into a display
     * cutout on the short edges; lower levels are left unchanged, and any exception is only
     * logged.
     */
    private void SetLayoutMode() {
        // api 28以上才支持刘海屏
        Log.i("HLMJ", "HLMJMainActivity::onCreate,SDK_INT:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Both flags are set on the decor view, so the layout ignores the status bar and
                // the status bar itself is hidden.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // SHORT_EDGES allows drawing into the cutout along the short edges in either
                // orientation; the attributes have to be set back on the window to take effect.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("HLMJ", e.getMessage());
            }
        }
    }

    private void InitPermissionUtils(Context tCx) {
        PermissionUtils.getInstance().InitContex(tCx);
    }

    // 9.0以上android阻止了反射，用如下方式拦截
    private void closeAndroidPDialog() {
        // On API 28 and above, prepares reflective access in two separate try blocks so a failure
        // in the first does not skip the second; each failure is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i("HLMJ", "Begin close android P dialog");
            try {
                // Loads PackageParser$Package and makes its String constructor accessible without
                // creating an instance.
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                Log.e("HLMJ", "Close android P dialog failed in seciton 1!");
                Log.e("HLMJ", e.toString());
            }
            try {
                // Gets the current ActivityThread through its static currentActivityThread method
                // and marks its mHiddenApiWarningShown flag as true, so the framework treats the
                // warning as already shown.
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("HLMJ", "Close android P dialog failed in section 2!");
                Log.e("HLMJ", e.toString());
            }
            Log.i("HLMJ", "Success close android P dialog");
        }
    }

    /**
     * Opens any app that handles the given URI through ACTION_VIEW in a new task; when no app
     * matches, the exception is caught and logged instead of crashing.
     */
    public void LaunchAppWithUriScheme(String urlScheme) {
        Log.i("HLMJ", "LaunchAppWithUriScheme" + urlScheme);
        Uri uri = Uri.parse(urlScheme);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A negative request code makes startActivityForResult behave like startActivity, so
            // onActivityResult is not called for this launch.
            startActivityForResult(intent, -1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("HLMJ", "There is no matched urlScheme" + urlScheme);
        }
    }

    /**
     * Starts the package's launcher activity from the application context, but only after
     * isAppInstalled confirms the package exists; otherwise it only logs.
     */
    public void LaunchApp(String packageName) {
        Log.i("HLMJ", "LaunchApp" + packageName);
        Context context = getApplicationContext();
        boolean isInstall = isAppInstalled(packageName);
        if (isInstall) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } else {
            Log.i("HLMJ", "NotInstall" + packageName);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so reaching the return
     * after it means the package is installed.
     */
    public boolean isAppInstalled(String packageName) {
        Context context = getApplicationContext();
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Copies assets into internal storage as plain byte streams, with no decompression. A
     * non-empty fileName copies only folderName/fileName, or fileName when folderName is empty. An
     * empty fileName copies every entry listed under folderName. For example ("", "TSDKConfig")
     * writes each assets/TSDKConfig/x to <filesDir>/TSDKConfig/x.
     */
    public void unZipAssetFiles(String fileName,String folderName) {
        /* 获取Assets */
        String strFilePath = getApplicationContext().getFilesDir().getPath() + File.separator + folderName;
        Log.d("HLMJ", "unZipAssetFiles strFilePath=" + strFilePath);
        // The destination folder is created first, including parents, so the per-file writes below
        // only need the file itself.
        File dir = new File(strFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        /*
        * 获取asset目录下所有的文件及目录名
        * fileName为需要放置的子文件，之后不需要做判断是否为文件夹
        **/
        String[] file_arr;
        // A 1 MiB buffer reused for every file copied in this call.
        byte[] buff = new byte[1024 * 1024];
        int readLen = 0;
        try {
            // Any exception ends the whole copy, so in the folder branch the entries after a
            // failing one are not copied.
            if (!"".equals(fileName))
            {
                String assetFileName;
                // An empty folderName means the asset sits at the root of the assets tree.
                if("".equals(folderName))
                {
                    assetFileName = fileName;
                }
                else
                {
                    assetFileName = folderName + File.separator + fileName;
                }
                Log.d("HLMJ", "unZipAssetFiles assetFileName=" + assetFileName);
                final InputStream myInput = this.getResources().getAssets().open(assetFileName);
                File file = new File(strFilePath + File.separator + fileName);
                // Creating the file is not strictly needed: FileOutputStream creates a missing
                // file and truncates an existing one, so each copy replaces old contents.
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream myOutput = new FileOutputStream(file);
                while ((readLen = myInput.read(buff)) > 0) {
                    myOutput.write(buff, 0, readLen);
                }
                myOutput.close();
                myInput.close();
                }else
            {
                // list returns only the names inside folderName, so the folder prefix is added
                // back to open each asset and dropped again for the output name.
                file_arr = getResources().getAssets().list(folderName);
                for (int i = 0; i < file_arr.length; i++) {
                    String assetFileName = folderName + File.separator + file_arr[i];
                    Log.d("HLMJ", "unZipAssetFiles assetFileName=" + assetFileName);
                    final InputStream myInput = this.getResources().getAssets().open(assetFileName);
                    File file = new File(strFilePath + File.separator + file_arr[i]);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream myOutput = new FileOutputStream(file);
                    while ((readLen = myInput.read(buff)) > 0) {
                        myOutput.write(buff, 0, readLen);
                    }
                    myOutput.close();
                    myInput.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from every onResume: it builds the static filter and receiver the first time only,
     * then registers the receiver each time. onPause unregisters it, so the pair stays balanced.
     */
    void registerNetWorkListen() {
        if (mNetworkStateChangedFilter == null) {
            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        if ( mNetworkStateIntentReceiver == null)
        {
            // The receiver only logs connectivity state: whether the active network is connected,
            // or that there is none.
            mNetworkStateIntentReceiver = new BroadcastReceiver()
            {
                public void onReceive(Context context, Intent intent)
                {
                    //网络状态发生变化
                    String action = intent.getAction();
                    // The filter contains only CONNECTIVITY_ACTION, so the else branch is reached
                    // only if some other action is delivered to this receiver.
                    if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                    {
                        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if(connectivity != null)
                        {
                            NetworkInfo info = connectivity.getActiveNetworkInfo();
                            if(info!=null)
                            {
                                Log.v("HLMJ", "registerNetWorkListen::info.isConnected()" + info.isConnected());
                            }else
                            {
                                Log.v("HLMJ", "registerNetWorkListen::info is null");
                            }
                        }else
                        {
                            Log.v("HLMJ", "registerNetWorkListen::connectivity is null");
                        }
                        Log.v("HLMJ", "onReceive, mNetworkStateIntentReceiver ++ end");

                    }else
                    {
                        Log.v("HLMJ","registerNetWorkListen::CONNECTIVITY_ACTION");
                    }
                }
            };
        }

        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
    }
    /**
     * Returns early if the receiver was never built, and swallows the "Receiver not registered"
     * error so that an onPause with no matching registration does not crash; any other
     * IllegalArgumentException is rethrown.
     */
    void unRegisterNetWorkListen() {
        if (mNetworkStateIntentReceiver == null) {
            return;
        }
        try {
            unregisterReceiver(mNetworkStateIntentReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }
    /**
     * Forwards the restart to GCloudAppLifecycle after the framework's own handling.
     */
    public void onRestart()
    {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    /**
     * Results are handed to GCloudAppLifecycle after super, so SDK listeners see results for
     * requests they started through this activity.
     */
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        Log.i("HLMJ", "HLMJMainActivity::onActivityResult" + Integer.toString(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tears down what onResume set up: SDK pause hooks, the network receiver, push tracking and
     * the screenshot observer. It sets isPause last, so the next onResume knows to recheck
     * orientation.
     */
    protected void onPause() {
        Log.i("HLMJ HLMJMainActivity","onPause");
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();

        TDataMaster.getInstance().onPause();
        unRegisterNetWorkListen();
        // Tells the push SDK the activity is no longer in the foreground.
        XGPushManager.onActivityStoped(this);
        if(m_screenshotObserver != null)
            m_screenshotObserver.stop();
        isPause = true;
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i("HLMJ HLMJMainActivity","onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Restarts the network listener and screenshot observer and notifies the SDKs. When returning
     * from a pause, it checks orientation three times: once right away, then at 500 ms and 1000
     * ms. Each time it requests landscape if the configuration is not landscape, and the delayed
     * checks also skip the change while a reward video is playing.
     */
    protected void onResume() {
        Log.i("HLMJ HLMJMainActivity","onResume");
        super.onResume();
        registerNetWorkListen();
        GCloudAppLifecycle.Instance.onResume();

        if(m_screenshotObserver != null)
            m_screenshotObserver.start();
        Log.i("HLMJ HLMJMainActivity","onResume config ");
        TDataMaster.getInstance().onResume();
        // On a first resume straight after onCreate, isPause is false, so the orientation checks
        // do not run.
        if( isPause )
        {
            thisForHandle = this;
            // Messages left over from an earlier resume are removed before the handler is
            // replaced, so only one pair of checks is ever pending.
            if( delayTimeoutHandler!=null )
            {
            delayTimeoutHandler.removeMessages(RESUME_ORIENTATION_ONE_TIMEOUT);
            delayTimeoutHandler.removeMessages(RESUME_ORIENTATION_TWO_TIMEOUT);
            delayTimeoutHandler = null;
            }
            // 恢复后延时两次检查并强制横屏（观看广告时除外）
            delayTimeoutHandler= new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case RESUME_ORIENTATION_ONE_TIMEOUT:
                        case RESUME_ORIENTATION_TWO_TIMEOUT:
                            Configuration config=getResources().getConfiguration();
                            // IsADSWatching returns false when no ad controller exists yet, so in
                            // that case landscape is forced whenever the orientation is not
                            // landscape.
                            if (config != null && config.orientation != Configuration.ORIENTATION_LANDSCAPE  && thisForHandle!=null && !IsADSWatching(AdSdkType.AMS.getCode())) {
                                Log.i("HLMJ HLMJMainActivity", "onResume delay orientation modify ab");
                                thisForHandle.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // Both messages share one handler and the same check; a resume at time t runs it at
            // t+500 ms and t+1000 ms, which covers late orientation changes after the activity
            // comes back.
            delayTimeoutHandler.sendEmptyMessageDelayed(RESUME_ORIENTATION_ONE_TIMEOUT,500);
            delayTimeoutHandler.sendEmptyMessageDelayed(RESUME_ORIENTATION_TWO_TIMEOUT,1000);

            // The immediate check does not look at ad playback, unlike the delayed ones.
            Configuration configuration = getResources().getConfiguration();
            if( configuration != null && configuration.orientation != Configuration.ORIENTATION_LANDSCAPE )
            {
                Log.i("HLMJ HLMJMainActivity","onResume config orientation modify");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Cleared whether or not the checks ran, so they fire only on a resume that follows a
        // pause.
        isPause = false;
    }

    /**
     * An instance that redirected to the splash screen never called super.onCreate, so it also
     * skips super.onDestroy and the GCloud destroy, setting mCalled instead. TDataMaster is
     * notified and pending orientation messages are removed in both cases.
     */
    protected void onDestroy() {
        Log.i("HLMJ HLMJMainActivity","onDestroy");

        if( isPretendCall )
        {
            Log.i("HLMJ HLMJMainActivity","onDestroy MakeCall");
            MakeCall();
        }else
        {
            super.onDestroy();
            GCloudAppLifecycle.Instance.onDestroy();
        }
        isPause = false;

        // Runs for both paths, including an instance that finished during onCreate.
        TDataMaster.getInstance().onDestroy();
        if( delayTimeoutHandler!=null )
        {
            delayTimeoutHandler.removeMessages(RESUME_ORIENTATION_ONE_TIMEOUT);
            delayTimeoutHandler.removeMessages(RESUME_ORIENTATION_TWO_TIMEOUT);
            delayTimeoutHandler = null;
        }
    }

    /**
     * Only logs; the info argument is not stored or forwarded.
     */
    public static void SetPlayerContactInfo(String info)
    {
        Log.i("HLMJ","->SetPlayerContactInfo");
    }

    /**
     * Delegates to AssetLoad.loadFile and returns its byte array unchanged.
     */
    public static byte[] loadFile(String aFileName) {
       return AssetLoad.loadFile(aFileName);
    }

    public void RegistLocalPush(String tStrTitle, String tStrContent,String tXDateReun, String tXInterval, String tStrCust) {

    }

    //TPush接口
    public void CleanPushTags() {
        // Push calls run on the UI thread; the tag operation name carries the current time in
        // milliseconds, for example cleanTags:1700000000000.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGPushManager.cleanTags(getApplicationContext(),
                            "cleanTags:" + System.currentTimeMillis());
            }
        });
    }

    // 绑定账号：register
    public void RegistWithGameuin(String tStrUin) {
        // Binds the given account string to this device's push registration on the UI thread; the
        // callbacks only log the token on success or the error code and message on failure.
        final String tTag = tStrUin;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGPushManager.appendAccount(getApplicationContext(), tTag,
                        new XGIOperateCallback() {
                            @Override
                            public void onSuccess(Object data, int flag) {
                                Log.d("TPush", "注册帐号成功，设备token为：" + data);
                            }

                            @Override
                            public void onFail(Object data, int errCode, String msg) {
                                Log.d("TPush",
                                        "注册帐号失败，错误码：" + errCode + ",错误信息：" + msg);
                            }
                        });
            }
        });
    }

    // 初始化GDT
    public static void InitADController(Context con, Activity act) {
        // Does nothing once a controller exists. Otherwise it creates GDTRewardVideoADController
        // and calls InitSDK on a new background thread, so this method returns before
        // initialization finishes.
        if (m_adController == null) {
            Log.i("HLMJ","HLMJMainActivity sIniGDT thread");
            final Context context = con;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Log.i("HLMJ","GDT init");
                    // The static field is assigned before InitSDK runs, so GetADController can
                    // return this controller while its SDK is still being initialized.
                    m_adController = new GDTRewardVideoADController();
                    m_adController.InitSDK(context);
                    Log.i("HLMJ","GDT init end");
                }
            };
            new Thread(task).start();
            Log.i("HLMJ","HLMJMainActivity sIniGDT start");
        }
    }

    /**
     * Clears local notifications scheduled through the push SDK, running on the UI thread like the
     * other push calls.
     */
    public void ClearLocalPush() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGPushManager.clearLocalNotifications(getApplicationContext());
            }
        });
    }

    /**
     * After super updates the activity, the Unity view is invalidated so it redraws. The pixel
     * size is then sent to Unity as "WxH" through OnChangeScreenSize, followed by
     * OnConfigurationChanged "true"; without a Unity view, nothing is sent.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i("HLMJ HLMJMainActivity","onConfigurationChanged");
        Log.i("HLMJ HLMJMainActivity", "newConfig: " + newConfig.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i("HLMJ HLMJMainActivity", "size :" + newConfig.screenWidthDp + " " + newConfig.screenHeightDp + " " + newConfig.densityDpi);
        }
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null && mUnityPlayer.getView() != null)
        {
            mUnityPlayer.getView().invalidate();
        }

        if (mUnityPlayer != null &&  mUnityPlayer.getView() != null)
        {
            Log.i("HLMJ HLMJMainActivity", "onConfigurationChanged JavaCallbackObject");

            // Starts from the current resource density and switches to the new configuration's
            // densityDpi on API 17+, where that field exists; the value is used only in the
            // fallback size and the log.
            int iDVal = getResources().getDisplayMetrics().densityDpi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                iDVal = newConfig.densityDpi;
            }

            DisplayMetrics metrics;

            Log.i("HLMJ HLMJMainActivity", "OnConfigurationChanged screenWidthDp:" + newConfig.screenWidthDp + " screenHeightDp:" + newConfig.screenHeightDp + " density:" + iDVal);
            String SWxSH;
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                metrics = new DisplayMetrics();
                // Real metrics include system bar areas, so the reported size is the full physical
                // resolution in the current orientation, for example "2340x1080".
                display.getRealMetrics(metrics);
                int dstW = metrics.widthPixels;
                int dstH = metrics.heightPixels;
                Log.i("HLMJ HLMJMainActivity", "OnConfigurationChanged getMetrics width:" + dstW + " height:" + dstH);
                SWxSH = String.format("%dx%d", dstW, dstH);
            } else {
                Log.i("HLMJ HLMJMainActivity", "getDefaultDisplay return null, use newConfig");
                // Fallback converts dp to pixels as dp × densityDpi / 160; screenWidthDp 800 and
                // screenHeightDp 400 at 320 dpi give "1600x800".
                SWxSH = String.format("%dx%d", (int)((double) newConfig.screenWidthDp * iDVal / DisplayMetrics.DENSITY_DEFAULT), (int)((double) newConfig.screenHeightDp * iDVal / DisplayMetrics.DENSITY_DEFAULT));
            }

            UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnChangeScreenSize", SWxSH);
            UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnConfigurationChanged", "true");
        }
        Log.i("HLMJ HLMJMainActivity","onConfigurationChanged end");

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dumps the new intent to the log, lets super and GCloudAppLifecycle handle it, then makes it
     * the current intent and sends any URI it carries to Unity.
     */
    protected void onNewIntent(Intent intent)
    {
        Log.i("HLMJ","HLMJMainActivity::onNewIntent");
        if(intent!=null)
        {
            String tStr = PackageOperation.intentToString(intent);
            Log.i("HLMJ", "HLMJMainActivity::onNewIntent detail"+ "  " + tStr);
        }
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
        // setIntent has to come before getSchemeURIData, which reads getIntent(); without it Unity
        // would get the URI from the original launch.
        setIntent(intent);
        getSchemeURIData();
    }

    /**
     * Instance form that checks through the static application context, so it depends on onCreate
     * having set mContext.
     */
    public boolean IsFoldableScreen() {
        return ScreenUtil.IsFoldableScreen(mContext);
    }

    /**
     * Static forms take the activity explicitly and only delegate to ScreenUtil.
     */
    public static boolean IsFoldableScreen(Activity activity) {
        Log.i("test", "IsFoldableScreen");
        return ScreenUtil.IsFoldableScreen(activity);
    }

    /**
     * Delegates to ScreenUtil.GetNotchHeight and returns its result unchanged.
     */
    public static int getNotchHeight(Activity activity) {
        Log.i("test", "getNotchHeight");
        return ScreenUtil.GetNotchHeight(activity);
    }

    /**
     * Delegates to ScreenUtil.getNotchHeightNative, a separate ScreenUtil method from the one
     * getNotchHeight calls.
     */
    public static int getNotchHeightNative(Activity activity) {
        Log.i("test", "getNotchHeightNative");
        return ScreenUtil.getNotchHeightNative(activity);
    }

    public static void SetCallbackExtraMsg(String a_CallbackExtraMsg) {

    }

    /**
     * On API 28 and above, uses the platform cutout reported by the decor view's root window
     * insets. Below that, Build.BRAND is compared case-insensitively with the KEY_ROM_* constants
     * and each match goes to its own probe. A brand that matches none returns false.
     */
    public static boolean hasNotchInScreen(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
        } else {
            String manufacturer = android.os.Build.BRAND;
            if (manufacturer.equalsIgnoreCase(KEY_ROM_HONOR)) {
                return hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase(KEY_ROM_HUAWEI)) {
                return hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase(KEY_ROM_XIAOMI)) {
                return hasNotchXiaoMi();
            } else if (manufacturer.equalsIgnoreCase(KEY_ROM_OPPO)) {
                return hasNotchOPPO(activity);
            } else if (manufacturer.equalsIgnoreCase(KEY_ROM_VIVO)) {
                return hasNotchInVivo(activity);
            } else if (manufacturer.equalsIgnoreCase(KEY_ROM_MEIZU)) {
                return hasNotchMeizu();
            } else if (manufacturer.equalsIgnoreCase(KEY_ROM_SAMSUNG)) {
                return hasNotchSAMSUNG(activity);
            } else if (manufacturer.equalsIgnoreCase(KEY_ROM_LENOVO)) {
                return hasNotchLenovo(activity);
            } else {
                return false;
            }
        }
    }

    /**
     * Loads the vendor feature class through the context's class loader and invokes the first
     * declared method named isFeatureSupport, matched case-insensitively, with VIVO_NOTCH. A
     * missing class, a missing method or any failed call returns false.
     */
    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        return (boolean) method.invoke(FtFeature, VIVO_NOTCH);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Relies only on whether the package manager reports the vendor's system feature string.
     */
    private static boolean hasNotchOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    private static boolean hasNotchXiaoMi() {
        return false;
    }

    /**
     * 判断华为设备是否有缺口
     * @param context the activity context
     * @return true 有缺口，否则无
     */
    private static boolean hasNotchHw(Context context) {
        // Calls the vendor utility's static no-argument hasNotchInScreen through reflection; each
        // failure type logs its own message and returns false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }
        return false;
    }
    private static boolean hasNotchMeizu() {
        // Reads a static boolean field from a vendor config class; a missing class or field, or a
        // null value that fails unboxing, is caught and returns false.
        try {
            return (Boolean) Class.forName("flyme.config.FlymeFeature").getDeclaredField("IS_FRINGE_DEVICE").get(null);
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
        return false;
    }

    /**
     * Looks up the framework string resource config_mainBuiltInDisplayCutout; getIdentifier
     * returns 0 when it does not exist, giving false, and a non-empty cutout description means a
     * notch.
     */
    private static boolean hasNotchSAMSUNG(Context context) {
        try {
            boolean ret = false;
            Resources aResources = context.getResources();
            int resourceId = aResources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = aResources.getString(resourceId);
            }
            //empty or null verify has notch
            ret = (spec != null && !TextUtils.isEmpty(spec)) ? true : false;
            return ret;
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }

        return false;
    }

    /**
     * Same resource name as the string-based check but looked up as a framework boolean; a missing
     * resource (id 0) returns false.
     */
    private static boolean hasNotchLenovo(Context context) {
        try {
            boolean ret = false;
            Resources aResources = context.getResources();
            int resourceId = aResources.getIdentifier("config_mainBuiltInDisplayCutout", "boolean", "android");
            if (resourceId > 0) {
                ret = aResources.getBoolean(resourceId);
            }
            return ret;
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }

        return false;
    }

    //更新ApkV2
    public void UpdateChannelId(String apkFilePath, String apkChannel){
        // Logs whether the APK at the given path has a V2 signature and what channel it carries
        // now, then writes the new channel through ApkChannelUtil. Any failure is only printed.
        try{
            Log.i("HLMJ", "UpdateChannelId apkFilePath:" + apkFilePath +  " channel:" + apkChannel);
            Log.i("HLMJ", "UpdateChannelId isSignatureV2Apk: " + ApkChannelUtil.isSignatureV2Apk(apkFilePath));    //Apk是否是V2签名
            Log.i("HLMJ", "UpdateChannelId channelIDV1: " + ApkChannelUtil.readChannel(apkFilePath)); //读取V1签名的信息
            // V2、V1 都使用
                ApkChannelUtil.updateChannel(apkFilePath, apkChannel);
            Log.i("HLMJ", "UpdateChannelId end!");
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //加密函数
    public  String AdsUserDataEncrypt(String data, String token,String iv){
        // Encrypts data with DES in CBC mode using PKCS5 padding, with the key taken from token's
        // bytes and the IV from iv's bytes. It then prepends a version byte of 1 and
        // Base64-encodes the result without line breaks. It returns null when any input is empty
        // or encryption throws.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(iv)) {
            byte[] source = null;
            try {
                // DESKeySpec uses the first 8 bytes of the key material and rejects shorter input;
                // with an IV that is not 8 bytes long, init fails. In both cases the exception is
                // caught and the method returns null.
                DESKeySpec desKey = new DESKeySpec(token.getBytes());
                SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

                // CBC mode
                cipher.init(Cipher.ENCRYPT_MODE, securekey, new IvParameterSpec(iv.getBytes()));
                // PKCS5 always adds padding: 5 bytes of data become 8 bytes of ciphertext, and
                // exactly 8 bytes become 16.
                source = cipher.doFinal(data.getBytes());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            byte[] retByte = null;
            String retString = null;
            if (source != null) {
                // The output layout is one version byte followed by the ciphertext, so 8
                // ciphertext bytes give a 9-byte array and a 12-character Base64 string.
                byte versionID = 1;
                retByte = new byte[1 + source.length];
                retByte[0] = versionID;
                System.arraycopy(source, 0, retByte, 1, source.length);
                retString = Base64.encodeToString(retByte, Base64.NO_WRAP);
            }

            return retString;
        } else {
            return null;
        }
    }

    //android Get IMEI
    public String getIMei()
    {
        // These three getters delegate to InfoCacheUtil with the static context, returning the
        // same values onCreate passes into the sensitive-info JSON.
        return InfoCacheUtil.GetIMei(mContext);
    }

    //マルチチャンネル Get android ID
    public String getAndroid()
    {
        return InfoCacheUtil.GetAndroidID(mContext);
    }

    //c# androidのWifiMac取得
    public String getWifiMac()
    {
        return InfoCacheUtil.GetWifiMac(mContext);
    }

    //c#からアプマケット起動
    public void jumpToAppStore() {
        // Delegates to MarketAppJumpUtil with both this activity and the static context.
        MarketAppJumpUtil.goToMarkForRating(this,mContext);
    }

    public void sortMarketApkListWhenInit() {
        // Delegates to MarketAppJumpUtil.sortMarketApkListWhenInit with no arguments.
        MarketAppJumpUtil.sortMarketApkListWhenInit();
    }

    // 将启动 Intent 中的 URI 传给 Unity
    private void getSchemeURIData() {
        // Used on the first onCreate and on every onNewIntent. It sends the current intent's data
        // URI to AppMainRoot.OnOpenWithUrl as a string, or only logs when there is none.
        // Exceptions are logged, not thrown.
        try
        {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String _strUri = uri.toString();
                Log.i("HLMJ","getSchemeURIData uri:" + _strUri);
                UnityPlayer.UnitySendMessage("AppMainRoot", "OnOpenWithUrl", _strUri);
            } 
            else 
            {
                Log.i("HLMJ","getSchemeURIData uri data is null");
            }
        } catch (Exception e) {
            Log.e("HLMJ", "Get Intent URI Failed.");
        }
    }

    //c#からブラウザ起動
    public void OpenUrl(String url) {
        // Opens the URL through a chooser, so the user picks the browser each time; if no
        // installed app can handle it, a short toast is shown instead.
        Intent intent = new Intent();
        //指定动作
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(url);
        //设定Intent data
        intent.setData(contentUrl);
        //使用PackManager on查找安装此Intent的应用
        if (intent.resolveActivity(getPackageManager()) != null) {
            //启动intent
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {//未检测到已安装的浏览器或其他原因
            Toast.makeText(getApplicationContext(), "没有匹配的程序",
                    Toast.LENGTH_SHORT).show();
        }
    }

    //c#からルールをディスク容量取得
    public static long GetFreeDiskSpace() {
        // Returns the available space on the data partition in whole MiB, truncated by integer
        // division; 1,610,612,736 bytes gives 1536. It returns -1 below API 18, where
        // getAvailableBytes does not exist, or when StatFs fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                return stat.getAvailableBytes() / (1024 * 1024);
            }catch (Exception e){
                e.printStackTrace();
                return -1;
            }
        }else{
            return -1;
        }
    }

    // 根据广告 SDK 类型获取广告控制器
    private IBaseADController GetADController(int sdkType) {

        // Only the AMS code returns the shared controller, which can still be null before
        // InitADController's thread assigns it. The other recognized code only logs that its SDK
        // was removed. Every code apart from AMS ends with the failure log and null.
        if (sdkType == AdSdkType.HUAWEI.getCode()) {
            Log.i("GDT", "This sdk type had been removed: " + sdkType);
        }else if( sdkType == AdSdkType.AMS.getCode() ) {
            return m_adController;
        }

        Log.e("GDT", String.format("Get AD Controller fail, sdkType %d", sdkType));
        return null;
    }
    /**
     * For AMS with no controller yet, starts background initialization through InitADController;
     * any other code, or AMS once a controller exists, only logs.
     */
    public void EnableAdsSdk(int sdkType) {
        Log.i("GDT", String.format("Enable Ads Sdk %d", sdkType));

        if (sdkType == AdSdkType.HUAWEI.getCode()) {
            Log.i("GDT", "this sdk had been removed, enable failed: " + sdkType);
        }else if( sdkType == AdSdkType.AMS.getCode() && m_adController == null)
        {
            Log.i("GDT", "init GDT reward SDK ads");
            InitADController(getApplicationContext(), this);
        }
        else {
            Log.i("GDT", String.format("Enable Sdk %d", sdkType));

        }
    }
    public void DisableTpns()
    {
        Log.i("HLMJ", "DisableTpns ");
        // Turns off the push SDK's own channel for the static application context.
        XGPushConfig.enableTpnsChannel(mContext, false);
    }
    public void SetLBSInfo(double longitude, double latitude, int sdkType) {
        // This and the reward-video methods below share one pattern: look up the controller by
        // type code and do nothing when it is null, so calls made before initialization are
        // silently dropped.
        IBaseADController adController = GetADController(sdkType);
        if (adController != null) {
            Log.i("GDT", "SetLBSInfo, longitude = " + longitude + " latitude = " + latitude);
            adController.SetLBS(mContext, longitude, latitude);
        }
    }

    public void SetMusicOn(boolean isMusicOn)
    {
        // Only stores the flag in the static IsMusicOn field; no audio is changed here.
        IsMusicOn = isMusicOn;

    }

    //c#から質問中AD接続しているかどうか
    public boolean IsADSWatching(int sdkType) {
        // Returns false when no controller exists, which onResume's delayed checks read as "no ad
        // playing".
        IBaseADController adController = GetADController(sdkType);
        if (adController != null) {
            Log.i("GDT", "IsWatching");
            return adController.IsWatching();
        }
        return false;
    }

    public void EnableADSDebugEnv(int sdkType) {
        // For AMS this only sets ProductConfig's static test-server flags and returns without
        // reaching the controller; other codes go through GetADController and OpenDebugEnv.
        if( sdkType == AdSdkType.AMS.getCode() )
        {
            Log.i("GDT", "enable testAds");
            ProductConfig.testHippyJsBundleServerOn = true;
            ProductConfig.testHippyTemplateServerOn = true;
            ProductConfig.testAdCgiOn = true;
            return;
        }

        IBaseADController adController = GetADController(sdkType);
        if (adController != null) {
            Log.i("GDT", "EnableADSDebugEnv");
            adController.OpenDebugEnv();
        }
    }

    public void PreloadRewardVideoAD(String appId, String[] posIds, String openId,
                                     String loginAppId,  int loginType, int experimentType,String experimentId,int sdkType) {
        IBaseADController adController = GetADController(sdkType);
        if (adController != null) {
            Log.i("GDT", "PreloadRewardVideoAD");
            // Preloads every position id in posIds using the static context rather than the
            // activity.
            adController.PreloadAD(mContext, appId ,posIds, openId, loginAppId, loginType, experimentType,experimentId);
        }
    }

    public void InitRewardVideoAD(String appId, String posId, String openId,
                                  String loginAppId, int loginType, int experimentType, String experimentId,int sdkType,String rewardData) {
        IBaseADController adController = GetADController(sdkType);
        if (adController != null) {
            Log.i("GDT", "InitRewardVideoAD");
            // Unlike preload, initialization gets this activity and the reward payload string.
            adController.InitAD(this, appId, posId, openId, loginAppId, loginType, experimentType, experimentId,rewardData);
        }
    }

    public void ShowRewardVideoAD(String posId, int sdkType ) {
        IBaseADController adController = GetADController(sdkType);
        if (adController != null) {
            Log.i("GDT", "ShowRewardVideoAD");
            // Showing the ad also needs the activity, along with the position id to play.
            adController.ShowAD(this, posId);
        }
    }

    public void ClearRewardVideoCache(int sdkType) {
        // Clears the controller's cached reward videos when a controller exists for the type code.
        IBaseADController adController = GetADController(sdkType);
        if (adController != null) {
            Log.i("GDT", "ClearRewardVideoCache");
            adController.ClearCache();
        }
    }



    /**
     * GCloudAppLifecycle gets the raw result first. PermissionUtils then sorts the permissions
     * into granted, refused and refused-with-don't-ask, and each group triggers its own
     * OnRequestPermissionCallBack message to Unity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ！！！请勿删除该方法，否则会导致GCloudSDK的权限回调失效
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The combined string is built only for logging; grantResults is shown here but not passed
        // to PermissionUtils.
        String json = "onRequestPermissionsResult: requestCode:" + requestCode;
        json += ";permissions:" + Arrays.toString(permissions);
        json += ";grantResults:" + Arrays.toString(grantResults);
        Log.i("PermissionUtils", "onRequestPermissionsResult: requestCode" + json);
        PermissionUtils
                .getInstance()
                .onRequestMorePermissionsResult(permissions,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission(String... permissionsGranted) {
                                // For request code 100 with CAMERA granted, Unity receives
                                // "requestCode:100;requestResult:0;permissions:[android.permission.CAMERA]";
                                // the refusal callbacks use -1 and -2 in the same format.
                                String str = "requestCode:" + requestCode + ";requestResult:" + USER_GRANTED + ";permissions:" + Arrays.toString(permissionsGranted);
                                UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnRequestPermissionCallBack",
                                        str);
                            }

                            @Override
                            public void onUserHasAlreadyRefuse(String... permissionsHasRefuse) {
                                String str = "requestCode:" + requestCode + ";requestResult:" + USER_REFUSE + ";permissions:" + Arrays.toString(permissionsHasRefuse);
                                UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnRequestPermissionCallBack",
                                        str);
                            }

                            @Override
                            public void onUserHasAlreadyRefuseAndDontAsk(String... permissionsDontRemind) {
                                String str = "requestCode:" + requestCode + ";requestResult:" + USER_REFUSE_ANDDONTASK + ";permissions:" + Arrays.toString(permissionsDontRemind);
                                UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnRequestPermissionCallBack",
                                        str);
                            }
                        });
    }

    /**
     * Brand names matched against Build.BRAND with equalsIgnoreCase, so the upper or lower case
     * used in these literals does not affect matching.
     */
    private static final String KEY_ROM_HUAWEI = "HUAWEI";// 华为
    private static final String KEY_ROM_XIAOMI = "xiaomi";// 小米
    private static final String KEY_ROM_VIVO = "vivo";    // VIVO
    private static final String KEY_ROM_OPPO = "oppo";    // OPPO
    private static final String KEY_ROM_SAMSUNG = "samsung"; // 三星
    private static final String KEY_ROM_MEIZU = "Meizu";  // 魅族
    private static final String KEY_ROM_HONOR = "HONOR";   // 荣耀 与华为的判断类似
    private static final String KEY_ROM_LENOVO = "Lenovo";  // 联想
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海屏


}
