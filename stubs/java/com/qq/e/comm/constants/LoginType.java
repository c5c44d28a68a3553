package com.qq.e.comm.constants;

/**
 * Plain stand-in of the ad SDK's login types, in the order the engine indexes them.
 */
public enum LoginType {
    Unknow,
    WeiXin,
    QQ
}
