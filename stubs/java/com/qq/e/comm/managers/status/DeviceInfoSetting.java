package com.qq.e.comm.managers.status;

import java.util.TreeMap;

/**
 * Plain stand-in of the ad SDK's device information: the values by key, shown by toString.
 */
public class DeviceInfoSetting {
    private final TreeMap<Integer, Object> values = new TreeMap<>();

    public void setDeviceInfoValue(int key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
