/*
 * Pairs a store package with its URI; toString gives only the package name for logs.
 */
package com.jaltalio.happymj;

class MarketPkgInfo {
    String pkgName;  // 商店信息包名
    String uri; // scheme 信息

    MarketPkgInfo(String pkgName, String uri) {
        this.pkgName = pkgName;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return pkgName;
    }
}
