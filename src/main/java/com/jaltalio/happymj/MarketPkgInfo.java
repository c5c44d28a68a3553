package com.jaltalio.happymj;

class MarketPkgInfo {
    String pkgName;  // 商店信息包名
    String uri; // scheme 信息

    /**
     * The empty-string defaults are overwritten at once, so null arguments stay null.
     */
    MarketPkgInfo(String pkgName, String uri) {
        this.pkgName = "";
        this.uri = "";
        this.pkgName = pkgName;
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Only the package name, so logged lists show package names alone.
        return pkgName;
    }
}
