/*
 * Lists ad SDK kinds; getCode returns each constant's fixed code, 1 or 3.
 */
package com.jaltalio.happymj.RewardVideo;

public enum AdSdkType {
    AMS(1),
    HUAWEI(3);
    int code = 0;
    AdSdkType(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
}
