/*
 * Installs an app update either from a full APK file or from a diff applied to the APK already
 * installed for a package. install chooses the path from update_way. patch_Install finds the
 * installed APK, has the native restoreApk build a new APK from it and the diff, then hands that
 * file to full_Install. full_Install sends an ACTION_VIEW intent for the APK so the system
 * installer opens it. Each path returns false when a needed file is missing or the restore fails.
 */
package com.tencent.qgame.dir;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.tencent.qgame.apn.Global;

import java.io.File;
import java.util.List;

public class InstallApk {
    private static String tag = "Install";
    private Context context;
    private String downloaded_file;
    private String packageName;
    private String update_way;

    /**
     * Implemented in native code, so its library must be loaded before the call or it throws
     * UnsatisfiedLinkError. A true result is taken to mean the file at newApkPath is ready to
     * install.
     */
    public static native boolean restoreApk(String oldApkPath, String newApkPath, String diffApkPath);

    public InstallApk(Context context, String packageName, String file, String updateWay) {
        Log.i(tag, "InstallApk packageName:" + packageName);
        Log.i(tag, "InstallApk file:" + file);
        Log.i(tag, "InstallApk updateWay:" + updateWay);
        this.context = context;
        this.downloaded_file = file;
        this.update_way = updateWay;
        this.packageName = packageName;
    }

    public boolean install() {
        Log.i(tag, "install method :" + this.update_way);
        boolean install_Ret;
        // Any value other than exactly "patch" means a full install; a null update_way makes this
        // throw.
        if (this.update_way.equals("patch")) {
            install_Ret = this.patch_Install(this.downloaded_file, this.packageName);
        } else {
            install_Ret = this.full_Install(this.downloaded_file);
        }

        Log.i(tag, "install Ret :" + install_Ret);
        return install_Ret;
    }

    private boolean full_Install(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i(tag, "full_Install file:" + filePath + "is not exists.");
            return false;
        } else {
            Log.i(tag, "full_Install file:" + filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = TSDKFileProvider.getUriForFile(this.context, this.context.getPackageName() + ".TSDKFileProvider", file);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            }

            if (Global.ms_bKillSelfAfterInstall) {
                Log.i(tag, "full install set new task.");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            this.context.startActivity(intent);
            if (Global.ms_bKillSelfAfterInstall) {
                // The process ends here, so nothing after startActivity runs when the flag is set;
                // the new-task flag added above keeps the installer out of this process's task.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // True only means the installer activity was launched, not that installation finished.
            return true;
        }
    }

    private boolean patch_Install(String diffApkPath, String packageName) {
        Log.i(tag, "patch_Install: start restore.");
        // An empty path comes back when the package is not installed, and new File("") does not
        // exist, so that case ends in the first false below.
        String oldApkPath = this.getApkPath(packageName);
        File oldApkFile = new File(oldApkPath);
        File diffApkFile = new File(diffApkPath);
        if (!oldApkFile.exists()) {
            Log.i(tag, "patch_Install oldApkFile isnot exist.");
            return false;
        } else if (!diffApkFile.exists()) {
            Log.i(tag, "patch_Install diffApkFile isnot exist.");
            return false;
        } else {
            // From 7.0 the restored apk stays in the app's own cache, where no other app can replace it
            // before it is installed; older installers read only a file path, so it goes to the SD card there
            String newApkFilePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? this.context.getCacheDir().getPath() : getSDPath()) + "/HappyGameInstalls/";
            File file = new File(newApkFilePath);
            if (!file.exists()) {
                Log.i(tag, "patch_Install newApkFilePath " + newApkFilePath + "dir maked");
                file.mkdirs();
            }

            // The rebuilt file is named after the package with no extension, so every patch for
            // the same package targets the same path.
            newApkFilePath = newApkFilePath + packageName;
            Log.i(tag, "patch_Install restore " + oldApkPath + " and " + diffApkPath + " to " + newApkFilePath);
            if (InstallApk.restoreApk(oldApkPath, newApkFilePath, diffApkPath)) {
                return this.full_Install(newApkFilePath);
            } else {
                return false;
            }
        }
    }

    private String getApkPath(String packageName) {
        String path = "";
        Log.i(tag, "getApkPath packageName :" + packageName);
        PackageManager packageManager = this.context.getPackageManager();
        // Scans every installed package and takes the first whose name matches; sourceDir is the
        // path of its installed base APK.
        List<PackageInfo> packList = packageManager.getInstalledPackages(0);
        if (packList != null) {
            for (int i = 0; i < packList.size(); ++i) {
                PackageInfo packInfo = packList.get(i);
                if (packInfo.packageName != null && packInfo.packageName.equals(packageName)) {
                    Log.i(tag, "getApkPath Package [" + packageName + "] is installed.");
                    path = packInfo.applicationInfo.sourceDir;
                    break;
                }
            }
        }

        Log.i(tag, "getApkPath path :" + path);
        return path;
    }

    private static String getSDPath() {
        Log.i(tag, "getApkPatch getSDPath");
        return QGDir.getSdpath();
    }
}
