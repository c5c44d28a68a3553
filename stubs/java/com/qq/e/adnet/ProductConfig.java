package com.qq.e.adnet;

/**
 * Plain stand-in of the ad SDK's test switches.
 */
public class ProductConfig {
    public static boolean testHippyJsBundleServerOn = false;
    public static boolean testHippyTemplateServerOn = false;
    public static boolean testAdCgiOn = false;
}
