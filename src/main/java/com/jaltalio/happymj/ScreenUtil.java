/*
 * Answers questions about the screen's shape: whether it has a notch, whether the device folds,
 * how tall the notch is, and whether the aspect ratio counts as full-screen or near-square.
 * Detection combines vendor system features queried through PackageManager with reflective calls
 * into vendor or hidden platform classes. Most reflective helpers catch their own failures and
 * fall back to false or 0. GetNotchHeight prefers the platform DisplayCutout on Android 9 and up,
 * and only when that yields 0 does it dispatch on Build.BRAND to a vendor helper. All methods are
 * static and keep no state.
 */
package com.jaltalio.happymj;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtil {
    private static final String TAG = "HlmjScreenUtil";

    /**
     * True if any of the four vendor checks reports a notch; evaluation stops at the first true.
     * Each reflective check returns false on hardware from other vendors.
     */
    public static boolean IsSpecialScreen(Context context)
    {
        return IsSpecialScreenHuawei(context) || IsSpecialScreenOppo(context)
                || IsSpecialScreenVivo(context) || IsSpecialScreenMi();
    }

    /**
     * Uses the same short-circuit pattern over four fold detectors. The Honor and Huawei checks
     * first require a matching Build.MANUFACTURER.
     */
    public static boolean IsFoldableScreen(Context context)
    {
        return isHonorFoldableDevice(context) || isVivoFoldableDevice() || isHwFoldableDevice(context) || isOppoFoldableDevice();
    }
    public static int GetNotchHeight(Activity activity)
    {
        Log.i(TAG, "Inner GetNotchHeight" );
        int NotchHeight = 0;
        // The cutout's left safe inset is taken as the notch height, and the right one is used if
        // the left is 0, so the value suits a cutout on a side edge in landscape. Example: left 0
        // and right 88 gives 88; left 0 and right 0 falls through to the vendor lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null)
            {
                Log.i(TAG, String.format("Top %d Bottom %d Left %d Rigth %d", displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetBottom(), displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight()));
                NotchHeight = displayCutout.getSafeInsetLeft();
                if (NotchHeight == 0)
                {
                    NotchHeight = displayCutout.getSafeInsetRight();
                }
            }
        }
        // Also reached below Android 9 and when there is no cutout. A 0 from the vendor helper
        // means no notch was found.
        if (NotchHeight == 0)
        {
            Log.i(TAG, "Inner GetNotchHeight Android P failed" );
            NotchHeight = getNotchHeightNative(activity);
        }
        return NotchHeight;
    }

    public static int getNotchHeightNative(Activity activity) {
        String brand = Build.BRAND;
        Log.i(TAG, String.format("Inner getNotchHeightNative %s",brand));

        // HONOR and HUAWEI both use the Huawei reflective helper. Every brand comparison ignores
        // case.
        if (brand.equalsIgnoreCase("HONOR"))
        {
            return getNotchHeightHw(activity);
        }
        if (brand.equalsIgnoreCase("HUAWEI"))
        {
            return getNotchHeightHw(activity);
        }
        else if (brand.equalsIgnoreCase("xiaomi") || brand.equalsIgnoreCase("redmi"))
        {
            return getNotchHeightMi(activity);
        }
        else if (brand.equalsIgnoreCase("oppo"))
        {
            return  getNotchHeightOppo(activity);
        }
        else if (brand.equalsIgnoreCase("vivo"))
        {
            return getNotchHeightVivo(activity);
        }
        else if (brand.equalsIgnoreCase("Meizu"))
        {
            return getNotchHeightMeizu(activity);
        }
        else if (brand.equalsIgnoreCase("samsung") || brand.equalsIgnoreCase("Lenovo"))
        {
            // Listed brands with no helper just log a different message. Every unmatched brand
            // returns 0.
            Log.i(TAG, "no match deviceModel");
        }
        else
        {
            Log.i(TAG, "no match device");
        }
        return 0;
    }

    /**
     * 获取是是否运行在全面屏手机端
     * @return
     */
    public static boolean IsFullScreenStatus(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        double ratio;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // Dividing the long side by the short side keeps the ratio the same in either orientation.
        // Example: 1920x1200 gives 1.6, which lies in [1.4, 1.8), and a width of 1200 is over
        // 1080, so the result is true. 2340x1080 gives about 2.17, so it is false. The width test
        // uses widthPixels as reported, which changes with orientation.
        ratio = (float)Math.max(screenWidth, screenHeight) / (float)Math.min(screenWidth, screenHeight);
        if (ratio < 1.8 && ratio >= 1.4 && screenWidth > 1080) {
            return true;
        }
        return  false;
    }


    /**
     * 获取是是否运行在准全面屏手机端
     * @return
     */
    public static boolean IsSquareScreenStatus(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        double ratio = (float) Math.max(screenWidth, screenHeight) / (float) Math.min(screenWidth, screenHeight);
        // A ratio below 1.4 counts as near-square. Example: 2048x1536 gives about 1.33, and its
        // width is over 1080, so the result is true.
        if ((ratio < 1.4) && (screenWidth > 1080)) {
            return true;
        }
        else {
            return false;
        }
    }
    private static boolean isHonorFoldableDevice(Context context){
        // The feature query runs only when the manufacturer is HONOR, ignoring case.
        if (!"HONOR".equalsIgnoreCase(Build.MANUFACTURER))
        {
            return false;
        }

        if(context.getPackageManager() == null)
        {
            return false;
        }
        else
        {
            return context.getPackageManager().hasSystemFeature("com.hihonor.hardware.sensor.posture");
        }

    }

    /**falg用于标记系统是否支持挖孔屏功能*/
    private static boolean IsSpecialScreenMi() {
        boolean ret = false;
        try {
            // Calls the hidden SystemProperties.getBoolean statically, with false as the default
            // when the property is absent. The return inside finally gives false after any failure
            // and discards any exception not caught above.
            ret = (boolean) Class.forName("android.os.SystemProperties")
                    .getMethod("getBoolean", String.class, boolean.class)
                    .invoke(null, "ro.miui.notch", false);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "mi class not found");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "mi no such method");
        } catch (Exception e) {
            Log.e(TAG, "mi: " + e.getMessage());
        } finally {
            return ret;
        }
    }


    /**
     * 小米刘海高度，目前始终返回0
     */
    private static int getNotchHeightMi(Context context) {
        Log.i(TAG, "getNotchHeightMi" );
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = "ro.miui.notch";
            //寻找名为get且拥一个String参数的函数
            Method get = SystemProperties.getMethod("get", typeArgs);
            // Only the exact string "1" sets ret. Any other value, or any reflection failure,
            // which is logged, leaves it false.
            ret = ((String) get.invoke(SystemProperties, valueArgs)).compareTo("1") == 0;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        if (ret) {
            return  0;
        }
        else {
            return 0;
        }
    }

    private static boolean isHwFoldableDevice(Context context){
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER))
        {
            return false;
        }

        if(context.getPackageManager() == null)
        {
            return false;
        }
        else
        {
            return context.getPackageManager().hasSystemFeature("com.huawei.hardware.sensor.posture");
        }

    }

    private static int getNotchHeightHw(Context context) {
        // Index 0 holds the width and index 1 the height, as the log below shows. The zero default
        // is returned when there is no notch or the lookup fails.
        int[] NOTCH_SIZE = {0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // Both vendor methods are static, so invoke ignores the Class object passed as the
            // receiver.
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if ((boolean) hasNotchInScreen.invoke(HwNotchSizeUtil))
            {
                Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
                NOTCH_SIZE = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
            }

            Log.d("test", String.format("notch width %d height %d", NOTCH_SIZE[0], NOTCH_SIZE[1]) );
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            // Returning from finally hands back the height even after a caught exception.
            return NOTCH_SIZE[1];
        }
    }

    private static boolean IsSpecialScreenHuawei(Context context) {
        boolean ret = false;
        try {
                ClassLoader classLoader = context.getClassLoader();
                Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // Returns what the vendor utility reports. The return in finally turns every
                // failure into false.
                ret = (boolean) get.invoke(HwNotchSizeUtil);

                return ret;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "HwNotchSizeUtil class not found");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hw no such method hasNotchInScreen");
        } catch (Exception e) {
            Log.e(TAG, "hw: " + e.getMessage());
        } finally {
            return ret;
        }
    }

    private static boolean isVivoFoldableDevice() {
        try {
            // Asks the vendor device-info class for the device type and treats only the exact
            // string "foldable" as foldable. Any failure, including a missing class, gives false.
            Class cls = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceType = cls.getMethod("getDeviceType");

            Object object = getDeviceType.invoke(cls);

            Log.d("fold", "getDeviceType=" + object);

            return "foldable".equals(object);

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }


    private static boolean IsSpecialScreenVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Asks statically whether vendor feature flag 0x20 is supported. Any failure leaves
            // ret false.
            ret = (boolean) get.invoke(FtFeature, 0x00000020);

            return ret;

        } catch (ClassNotFoundException e) {
            Log.e("ScreenUtil", "vivo FtFeature class not found");
        } catch (NoSuchMethodException e) {
            Log.e("ScreenUtil", "vivo no such method isFeatureSupport");
        } catch (Exception e) {
            Log.e("ScreenUtil", "vivo: " + e.getMessage());
        } finally {
            return ret;
        }
    }

    private static int getNotchHeightVivo(Context context) {
        int height = 0;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            boolean ret = (boolean) get.invoke(FtFeature, 0x00000020);
            // Runs the same flag test. When the flag is supported, the flag value 0x20 itself is
            // returned as the height; otherwise 0.
            height = (ret ? 0x00000020 : 0);
        } catch (Exception e) {
            Log.e("ScreenUtil", e.toString());
        } finally {
            return height;
        }
    }

    private static boolean IsSpecialScreenOppo(Context context) {
        // True when the device declares this vendor screen feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static int getNotchHeightOppo(Context context){
        // Returns the fixed value 80 whenever the same feature is declared; the height is not
        // measured.
        if(context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")){
            return 80;
        }else{
            return  0;
        }
    }

    private static boolean isOppoFoldableDevice(){
        boolean ret = false;
        try
        {
            // Gets the vendor singleton through its static getInstance, then asks it for the fold
            // feature. Only a Boolean result is accepted; anything else, or any failure, leaves
            // false.
            Class<?> fts = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstance = fts.getMethod("getInstance");
            Object inst = getInstance.invoke(null);
            Method hasFeature = fts.getDeclaredMethod("hasFeature", String.class);
            Object rt = hasFeature.invoke(inst,"oplus.hardware.type.fold");
            if(rt instanceof Boolean)
            {
                ret = (boolean) rt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  ret;
    }

    private static int getNotchHeightMeizu(Context context) {

        int height = 0;
        try {
            Class FlymeFeature = Class.forName("flyme.config.FlymeFeature");
            Field field = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            // Reads a static boolean field, so get is passed null. The framework dimen is looked
            // up only when the field is true.
            boolean ret = (boolean) field.get(null);
            if (ret) {
                int res = context.getResources().getIdentifier("fringe_height" , "dimen" , "android");
                // getIdentifier returns 0 when the resource does not exist, so the height stays 0
                // instead of throwing Resources.NotFoundException.
                if (res > 0) {
                    height = context.getResources().getDimensionPixelSize(res);
                }
            }
        } catch (Exception e) {
            Log.e("ScreenUtil", e.toString());
        } finally {
            return height;
        }
    }
}
