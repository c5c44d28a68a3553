/*
 * Static helpers for the Android side. They read device and network identifiers, pick a writable
 * directory, let the window use a display cutout, keep recent video timestamps in shared
 * preferences, and fetch an analytics device ID. The class has no fields; each method works on its
 * own inputs.
 */
package com.jaltalio.happymj;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.beacon.event.open.BeaconReport;

import java.io.File;

public class Util
{
    public static String GetIMei(final Context context)
    {
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE granted, an empty string is returned and getDeviceId is never
        // called.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            return "";
        }
        return tm.getDeviceId();
    }
    public static String GetWifiMac(final Context context) {
        Log.i("HLMJ", "getWifiMac First");
        final StringBuilder macBuilder = new StringBuilder();
        final WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        final String mac_add = wifi.getConnectionInfo().getMacAddress();
        // A null address yields an empty string; otherwise the result is "wifi" followed by the
        // address.
        if (mac_add != null) {
            macBuilder.append("wifi").append(mac_add);
        }
        return macBuilder.toString();
    }
    public static String GetFilePath(final Context context) {
        String savePath = "";

        // External app storage is used only when mounted and non-null, and internal cache
        // otherwise; the returned path always ends in '/'.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File file = context.getExternalFilesDir(null);
            if (file != null) savePath = file.getPath() + "/";
            else savePath = context.getCacheDir().getPath() + "/";
        } else {
            savePath = context.getCacheDir().getPath() + "/";
        }
        Log.i("HLMJ"," GetFilePath is: " + savePath);
        return savePath;
    }
    public static File GetFile(final Context context) {
        File file;

        // Picks the same directory as GetFilePath but returns the File itself; the null check only
        // guards the log line.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = context.getExternalFilesDir(null);
            if (file == null) {
                file = context.getCacheDir();
            }
        } else {
            file = context.getCacheDir();
        }
        if(file != null) Log.i("HLMJ"," GetFile is: " + file.getPath());

        return file;
    }
    public static void SetXiaomiShuiDiScreen(Window window) {
        // Cutout mode exists from API 28; on older versions the window is left untouched.
        // Short-edges mode lets content extend into a cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i("HLMJ", "Set layoutInDisplayCutoutMode is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
    /**
     * When bAddNewTimestampRecord is true, the three keys shift like a queue. Reads come from the
     * stored prefs, not the pending editor, so stored One=100, Two=90, Three=80 with now 110 gives
     * One=110, Two=100, Three=90. When it is false, the time is appended to One as a comma list,
     * so "100" becomes "100,110".
     */
    public static void LogVideoTimestamp(Context context, boolean bAddNewTimestampRecord) {
        try {
            // Seconds since the epoch, stored as a decimal string.
            long unixtimestamp = System.currentTimeMillis() / 1000L;
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sp.edit();

            String strNewTimestamp = Long.toString(unixtimestamp);
            String strOldTime = sp.getString("videoLastOneLog", "");
            if (bAddNewTimestampRecord) {
                spEditor.putString("videoLastOneLog", strNewTimestamp);
                spEditor.putString("videoLastTwoLog", strOldTime);

                strOldTime = sp.getString("videoLastTwoLog", "");
                spEditor.putString("videoLastThreeLog", strOldTime);
            } else {
                strNewTimestamp = strOldTime + (strOldTime.isEmpty() ? "" : ",") + strNewTimestamp;
                spEditor.putString("videoLastOneLog", strNewTimestamp);
            }

            // apply writes all the puts together, asynchronously; any exception above is only
            // logged.
            spEditor.apply();
        } catch (Exception e) {
            Log.i("HLMJ","LogVideoTimestamp Failed: " + e.getMessage());
        }
    }
    public static String GetQIMEI() {
        //获取qimei
        String qimei16 = "";
        try
        {
            // Any failure is logged and the method returns the initial value unchanged.
            qimei16 = BeaconReport.getInstance().getQimei("YOUR_BEACON_APP_KEY").getQimei16();
        }
        catch (Exception e)
        {
            Log.i("HLMJ", "GetQIMEI Failed: " + e.getMessage());
        }
        return qimei16;
    }
}
