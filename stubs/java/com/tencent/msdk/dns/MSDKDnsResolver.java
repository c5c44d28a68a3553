package com.tencent.msdk.dns;

import java.net.InetAddress;

/**
 * Small working replacement of the sign-in SDK's DNS resolver: it resolves with the system's
 * resolver (java.net.InetAddress) and gives "" when the name does not resolve.
 */
public class MSDKDnsResolver {
    private static final MSDKDnsResolver instance = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return instance;
    }

    public String getAddrByName(String domain) {
        try {
            return InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
