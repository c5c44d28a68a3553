/*
 * Looks up hardware, settings and telephony identifiers on demand and stores each one in a single
 * static map under its own private key. Once a key is in the map, later calls return the stored
 * value without asking the platform again. Telephony lookups are gated by the READ_PHONE_STATE
 * permission and, where the API needs a newer Android level, by an SDK check placed before the
 * cache lookup.
 */
package com.jaltalio.happymj;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class InfoCacheUtil {
    /**
     * Map keys, one per identifier; their values only need to be distinct from each other.
     */
    private static final String Manufacturer = "Manufacturer";
    private static final String AndroidID = "AndroidID";
    private static final String WifiMac = "WifiMac";
    private static final String IMei = "IMei";
    private static final String IMei0 = "IMei0";
    private static final String IMei1 = "IMei1";
    private static final String DeviceID = "DeviceID";
    private static final String DeviceID0 = "DeviceID0";
    private static final String DeviceID1 = "DeviceID1";
    private static final String MEID = "MEID";
    private static final String MEID0 = "MEID0";
    private static final String MEID1 = "MEID1";
    private static final String IMSI = "IMSI";

    /**
     * Public and mutable, so removing an entry forces a fresh lookup on the next call. containsKey
     * is used rather than a null check, so a stored null counts as a hit.
     */
    public static HashMap<String, String> m_cacheMap = new HashMap<>();

    public static String GetManufacturer() {
        if (m_cacheMap.containsKey(Manufacturer)) {
            return m_cacheMap.get(Manufacturer);
        }
        // Build.MANUFACTURER is a fixed build property, so no context or permission is needed;
        // MarketAppJumpUtil matches this value case-sensitively against its map keys.
        String result = Build.MANUFACTURER;
        m_cacheMap.put(Manufacturer,result);
        return result;
    }

    public static String GetAndroidID(Context mainActivity) {
        if (m_cacheMap.containsKey(AndroidID)) {
            return m_cacheMap.get(AndroidID);
        }
        // Reads the ANDROID_ID setting through the context's content resolver with no permission
        // check; a null result is stored too.
        String result = Settings.System.getString(mainActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        m_cacheMap.put(AndroidID,result);
        return result;
    }

    public static String GetWifiMac(Context mainActivity) {
        if (m_cacheMap.containsKey(WifiMac)) {
            return m_cacheMap.get(WifiMac);
        }
        // Stores whatever Util.GetWifiMac returns, null included, so it is called once per map
        // entry.
        String result = Util.GetWifiMac(mainActivity);
        m_cacheMap.put(WifiMac,result);
        return result;
    }

    public static String GetIMei(Context mainActivity) {
        if (m_cacheMap.containsKey(IMei)) {
            return m_cacheMap.get(IMei);
        }
        String result = Util.GetIMei(mainActivity);
        m_cacheMap.put(IMei,result);
        return result;
    }

    public static String GetIMei0(Context mainActivity) {
        //Android 8.0
        String result;
        // getImei(int) exists only from API 26, so older devices skip both the cache and the query
        // and always get an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (m_cacheMap.containsKey(IMei0)) {
                return m_cacheMap.get(IMei0);
            }
            // Without the permission the method returns an empty string and stores nothing, so a
            // call made after the permission is granted queries again.
            if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                // The argument is the SIM slot index; GetIMei1 follows the same path with slot 1.
                result = ((TelephonyManager)
                        (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getImei(0);
                m_cacheMap.put(IMei0,result);
                return result;
            }
        }
        return "";
    }

    public static String GetIMei1(Context mainActivity) {
        //Android 8.0
        String result;
        // Same order as GetIMei0: version, then cache, then permission; only the slot index
        // differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (m_cacheMap.containsKey(IMei1)) {
                return m_cacheMap.get(IMei1);
            }
            if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                result = ((TelephonyManager)
                        (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getImei(1);
                m_cacheMap.put(IMei1, result);
                return result;
            }
        }
        return "";
    }

    public static String GetDeviceID(Context mainActivity) {
        String result;
        // The cache is checked before the permission, so a value stored earlier is still returned
        // after the permission is revoked.
        if (m_cacheMap.containsKey(DeviceID)) {
            return m_cacheMap.get(DeviceID);
        }
        // No version check here, because the slotless getDeviceId() predates the slotted
        // overloads; only the permission gates the lookup.
        if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            result = ((TelephonyManager)
                    (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId();
            m_cacheMap.put(DeviceID, result);
            return result;
        }
        return "";
    }

    public static String GetDeviceID0(Context mainActivity) {
        //Android 6.0
        String result;
        // getDeviceId(int) needs API 23, a lower bound than the IMEI and MEID methods use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (m_cacheMap.containsKey(DeviceID0)) {
                return m_cacheMap.get(DeviceID0);
            }
            if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                result = ((TelephonyManager)
                        (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId(0);
                m_cacheMap.put(DeviceID0, result);
                return result;
            }
        }
        return "";
    }

    public static String GetDeviceID1(Context mainActivity) {
        //Android 6.0
        String result;
        // Same path as GetDeviceID0, reading slot 1 instead of slot 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (m_cacheMap.containsKey(DeviceID1)) {
                return m_cacheMap.get(DeviceID1);
            }
            if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                result = ((TelephonyManager)
                        (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId(1);
                m_cacheMap.put(DeviceID1, result);
                return result;
            }
        }
        return "";
    }

    public static String GetMEID(Context mainActivity) {
        //Android 8.0
        String result;
        // getMeid() is guarded like getImei: API 26 first, then the cache, then READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (m_cacheMap.containsKey(MEID)) {
                return m_cacheMap.get(MEID);
            }
            if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                result = ((TelephonyManager)
                        (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getMeid();
                m_cacheMap.put(MEID, result);
                return result;
            }
        }
        return "";
    }

    public static String GetMEID0(Context mainActivity) {
        //Android 8.0
        String result;
        // Slot 0 variant of GetMEID; its result is kept under its own key, separate from the
        // slotless one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (m_cacheMap.containsKey(MEID0)) {
                return m_cacheMap.get(MEID0);
            }
            if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                result = ((TelephonyManager)
                        (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getMeid(0);
                m_cacheMap.put(MEID0, result);
                return result;
            }
        }
        return "";
    }

    public static String GetMEID1(Context mainActivity) {
        //Android 8.0
        String result;
        // Slot 1 variant; a device with one slot may give a null result here, which is then
        // stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (m_cacheMap.containsKey(MEID1)) {
                return m_cacheMap.get(MEID1);
            }
            if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                result = ((TelephonyManager)
                        (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getMeid(1);
                m_cacheMap.put(MEID1, result);
                return result;
            }
        }
        return "";
    }

    public static String GetIMSI(Context mainActivity) {
        String result;
        if (m_cacheMap.containsKey(IMSI)) {
            return m_cacheMap.get(IMSI);
        }
        // getSubscriberId() has no version gate in this method; as elsewhere, a denied permission
        // yields an empty string that is not stored.
        if (ActivityCompat.checkSelfPermission(mainActivity, "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            result = ((TelephonyManager)
                    (mainActivity.getSystemService(Context.TELEPHONY_SERVICE))).getSubscriberId();
            m_cacheMap.put(IMSI, result);
            return result;
        }
        return "";
    }

}
