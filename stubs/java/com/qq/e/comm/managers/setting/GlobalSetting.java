package com.qq.e.comm.managers.setting;

import android.util.Log;

import com.qq.e.comm.managers.status.DeviceInfoSetting;

/**
 * Plain stand-in of the ad SDK's global settings: it keeps the device information it is given and
 * logs it (tag "AdSDK").
 */
public class GlobalSetting {
    private static DeviceInfoSetting deviceInfoSetting;

    public static void setDeviceInfoSetting(DeviceInfoSetting setting) {
        deviceInfoSetting = setting;
        Log.i("AdSDK", "setDeviceInfoSetting " + deviceInfoSetting);
    }
}
