/*
 * Keeps the process-wide Android objects and the screen size in static fields, filled once when
 * init is called on the instance from g(), and exposes static getters over them. Those getters
 * read the fields directly, so GetPackageName, GetGameVersion, installApk and, from Android 6.0,
 * hasPermssions all need init to have run first. installApk passes the stored Activity to
 * InstallApk, which reads the public kill flag set here.
 */
package com.tencent.qgame.apn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.qgame.device.QGDeviceService;
import com.tencent.qgame.dir.InstallApk;
import com.tencent.qgame.dir.QGDir;
import com.tencent.qgame.timer.QGTimer;

import java.text.DecimalFormat;
import java.util.Random;

public class Global {

    private static Global instance = new Global();
    private static Application mApplication;
    private static Activity mActivity;
    private static Context mApplicationContext;
    /**
     * Read by InstallApk.full_Install: when true, the installer intent gets a new task and this
     * process is killed right after starting it.
     */
    public static boolean ms_bKillSelfAfterInstall = false;
    private static PackageManager mPackageManager;
    private static TelephonyManager sTelephonyMgr = null;
    /**
     * Both stay 0 until init reads the default display metrics.
     */
    private static int windowWidth = 0;
    private static int windowHeight = 0;
    /**
     * Set before any field is filled, so a second init call returns at once whatever context it
     * passes.
     */
    private boolean mInit = false;

    private Global() {
    }

    public static Global g() {
        return instance;
    }

    /**
     * InstallApk之前,设置安装完毕是否杀掉自己,默认为false
     */
    public static void SetKillSelfAfterInstall(boolean bVal) {
        ms_bKillSelfAfterInstall = bVal;
    }

    public void init(Context ctx, GLSurfaceView surfaceView) {
        if (ctx == null) {
            return;
        }
        if (mInit) {
            return;
        }
        mInit = true;

        mApplicationContext = ctx.getApplicationContext();
        // The context must be an Activity; any other Context makes this cast throw.
        mActivity = (Activity) ctx;
        mApplication = mActivity.getApplication();
        mPackageManager = mActivity.getPackageManager();

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Global.windowWidth = metrics.widthPixels;
        Global.windowHeight = metrics.heightPixels;

        // 获取设备imei
        if (hasPermssions(Manifest.permission.READ_PHONE_STATE)) {
            // Stored only when the permission is already granted, and GetDeviceIMEI checks the
            // permission again before using it.
            sTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // 初始化定时器
        QGTimer.g().init(surfaceView);

        // 初始化网络运营商
        NetworkTypeTranlate.g();
        QGDir.g();

    }

    public Context getAppContext() {
        return mApplicationContext;
    }

    public static int GetScreenWidth() {
        return windowWidth;
    }

    public static int GetScreenHeight() {
        return windowHeight;
    }

    public static String GetGameVersion() {
        String version = null;
        try {
            // When init has not run or the package is not found, the exception is caught here and
            // the method returns null, so callers must handle a null version.
            PackageInfo info = mPackageManager.getPackageInfo(GetPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String GetPackageName() {
        return mApplication.getPackageName();
    }

    public static String GetDeviceIMEI() {
        StringBuffer imei = new StringBuffer("");
        if (hasPermssions(Manifest.permission.READ_PHONE_STATE)) {
            if (null != sTelephonyMgr) {
                try {
                    String id = sTelephonyMgr.getDeviceId();
                    if (id != null) {
                        imei.append(id);
                    }
                } catch (Exception e) {
                }

            }
        }

        // Fallback when no device id was read: a time-seeded random long is reduced modulo 10^16
        // in float arithmetic, made positive, printed with no fraction digits and left-padded to
        // 16 characters. For example, a 12-digit result gets four leading zeros. Nothing is
        // stored, so each call that reaches here builds a new value.
        if (imei.length() == 0) {
            Random random = new Random(System.currentTimeMillis());
            imei.append(new DecimalFormat("0").format(Math.abs(random.nextLong() % 10000000000000000f)));
            int length = imei.length();
            for (int i = length; i < 16; ++i) {
                imei.insert(0, '0');
            }
        }
        return imei.toString();
    }

    public static void installApk(final String file, final String packageName, final String updateWay) {
        // The install runs on a new thread so the caller returns at once; its result is not
        // reported back.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new InstallApk(mActivity, packageName, file, updateWay).install();
            }
        });
        thread.start();
    }

    public static String GetSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 在系统初始化完成时调用
     */
    public static void OnSystemReady() {
        // Does nothing before init, while the application context is still null.
        if (mApplicationContext != null) {
            QGDeviceService.g().init(mApplicationContext);
        }
    }

    public static boolean hasPermssions(String... permissions) {
        // Runtime permissions exist only from Android 6.0, so older versions report every
        // permission as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // Stops at the first permission not granted, so the result is true only when all are
            // granted; an empty argument list also gives true.
            if (mApplicationContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.i("permission", "no permission: " + permission);
                return false;
            }
            Log.i("permission", "has permission: " + permission);
        }
        Log.i("permission", "has permission.");
        return true;
    }

    public static String GetDeviceName() {
        return android.os.Build.MODEL;
    }

    /**
     * 根据域名返回IP值<br/>
     * MSDK使用dns服务进行域名解析<br/>
     *
     * @param domain 域名
     */
    public static String GetAddrByName(String domain) {
        return MSDKDnsResolver.getInstance().getAddrByName(domain);
    }

}
