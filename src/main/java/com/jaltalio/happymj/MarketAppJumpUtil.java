/*
 * Opens this game's store page in the first installed app-store app from a fixed candidate list,
 * trying stores that match the device's manufacturer first. sortMarketApkListWhenInit fills and
 * orders the shared static list. goToMarkForRating then walks that list, checks each package
 * against the installed apps and launches a view intent on the first match. If goToMarkForRating
 * runs before any sort, the list is empty and it returns null without launching anything.
 */
package com.jaltalio.happymj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MarketAppJumpUtil {

    private static String tag = "hlmj3d";

    /**
     * Candidate stores in the order they are tried; only sortMarketApkListWhenInit fills and
     * reorders it.
     */
    private static List<MarketPkgInfo> MARKET_APK_SORTED_LIST = new ArrayList<>();

    private static void initDefaultMarketApkAndManufacturerToMarketAppMap(Map<String, ArrayList<String>> manufacturerToMarketAppMap) {
        String defaultHlxyGameDetailPageUri = "market://details?id=com.jaltalio.happymj";
        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.huawei.appmarket", defaultHlxyGameDetailPageUri));
        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.huawei.gamebox", defaultHlxyGameDetailPageUri));

        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.bbk.appstore", defaultHlxyGameDetailPageUri));
        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.vivo.game", defaultHlxyGameDetailPageUri));

        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.oppo.market", defaultHlxyGameDetailPageUri));
        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.heytap.market", defaultHlxyGameDetailPageUri));
        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.nearme.gamecenter", defaultHlxyGameDetailPageUri));

        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.xiaomi.gamecenter", "migamecenter://details?pkgname=com.jaltalio.happymj"));
        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.xiaomi.market", defaultHlxyGameDetailPageUri));

        MARKET_APK_SORTED_LIST.add(new MarketPkgInfo("com.tencent.android.qqdownloader", defaultHlxyGameDetailPageUri));


        // Keys must equal Build.MANUFACTURER exactly, case included, because TreeMap compares
        // Strings by natural ordering; an unlisted manufacturer gets null from the lookup.
        manufacturerToMarketAppMap.put("HUAWEI", new ArrayList<String>());
        manufacturerToMarketAppMap.get("HUAWEI").add("com.huawei.appmarket");
        manufacturerToMarketAppMap.get("HUAWEI").add("com.huawei.gamebox");

        manufacturerToMarketAppMap.put("vivo", new ArrayList<String>());
        manufacturerToMarketAppMap.get("vivo").add("com.bbk.appstore");
        manufacturerToMarketAppMap.get("vivo").add("com.vivo.game");

        manufacturerToMarketAppMap.put("OPPO", new ArrayList<String>());
        manufacturerToMarketAppMap.get("OPPO").add("com.oppo.market");
        manufacturerToMarketAppMap.get("OPPO").add("com.heytap.market");
        manufacturerToMarketAppMap.get("OPPO").add("com.nearme.gamecenter");

        manufacturerToMarketAppMap.put("Xiaomi", new ArrayList<String>());
        manufacturerToMarketAppMap.get("Xiaomi").add("com.xiaomi.gamecenter");
        manufacturerToMarketAppMap.get("Xiaomi").add("com.xiaomi.market");

    }

    private static void goToHlmjDetailPageOnMarketPkg(Activity activity, String marketApkName, String detailPageUriString) {
        Uri uri = Uri.parse(detailPageUriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With a package set, only that store app can handle the intent; an empty name leaves it
        // open to any app that handles the URI.
        if (!TextUtils.isEmpty(marketApkName)) {
            intent.setPackage(marketApkName);
        }
        // NEW_TASK lets the store open in its own task instead of on top of this app's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException if the chosen store cannot handle the URI;
        // goToMarkForRating catches it and returns null without trying later stores.
        activity.startActivity(intent);
    }

    public static void sortMarketApkListWhenInit() {
        Map<String, ArrayList<String>> manufacturerToMarketAppMap = new TreeMap<String, ArrayList<String>>();
        initDefaultMarketApkAndManufacturerToMarketAppMap(manufacturerToMarketAppMap);

        final String manufacturerName = InfoCacheUtil.GetManufacturer();
        // Null when the manufacturer has no entry, in which case the comparator treats every pair
        // as equal.
        final ArrayList<String> systemMarketApkNameList = manufacturerToMarketAppMap.get(manufacturerName);
        // Markets of the device's manufacturer go first, in their listed order
        Collections.sort(MARKET_APK_SORTED_LIST, new Comparator<MarketPkgInfo>() {
            @Override
            public int compare(MarketPkgInfo o1, MarketPkgInfo o2) {
                // Collections.sort is stable, so entries that compare equal keep their default
                // order.
                if (systemMarketApkNameList == null) {
                    return 0;
                }
                // Example: if the manufacturer maps to three packages at default positions 4 to 6,
                // those three compare below all others and move to positions 0 to 2 in map order,
                // while the other seven keep their relative order.
                int pos1 = systemMarketApkNameList.indexOf(o1.pkgName);
                int pos2 = systemMarketApkNameList.indexOf(o2.pkgName);
                if (pos1 == -1 && pos2 == -1) {
                    return 0;
                } else if (pos1 != -1 && pos2 == -1) {
                    return -1;
                } else if (pos1 == -1 && pos2 != -1) {
                    return 1;
                } else {
                    // Both packages are listed, so they order by map position; subtracting two
                    // small indexOf results cannot overflow.
                    return pos1 - pos2;
                }
            }
        });

        android.util.Log.i(tag, String.format("manufacturerName: %s, sorted list: %s", manufacturerName, Arrays.toString(MARKET_APK_SORTED_LIST.toArray())));
    }

    /**
     * The activity starts the intent and the context supplies the package manager. Returns the
     * manufacturer name when a store page was launched, or null when no listed store is installed
     * or the launch threw.
     */
    public static String goToMarkForRating(Activity activity, Context context) {
        try {
            for (MarketPkgInfo marketPkgInfo : MARKET_APK_SORTED_LIST) {

                if (checkAppInstalled(context, marketPkgInfo.pkgName)) {
                    android.util.Log.i(tag, String.format("goToMarkForRating marketApkName: %s", marketPkgInfo.pkgName));
                    goToHlmjDetailPageOnMarketPkg(activity, marketPkgInfo.pkgName, marketPkgInfo.uri);
                    // Returns on the first installed store, so each call starts at most one
                    // intent.
                    return InfoCacheUtil.GetManufacturer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static boolean checkAppInstalled(Context context, String pkgName) {
        // A null or empty name counts as not installed, before any package-manager call.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        // Fetches the full installed-package list on every call, so one rating attempt may query
        // it once per candidate store.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        if (packageInfoList == null || packageInfoList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (pkgName.equals(packageInfoList.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

}
