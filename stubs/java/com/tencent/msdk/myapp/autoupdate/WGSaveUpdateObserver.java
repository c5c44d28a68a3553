package com.tencent.msdk.myapp.autoupdate;

/**
 * Plain stand-in of the sign-in SDK's update-check observer: the callbacks the SDK makes.
 */
public abstract class WGSaveUpdateObserver {
    public abstract void OnCheckNeedUpdateInfo(long newApkSize, String newFeature, long patchSize,
                                               int checkNeedUpdateRet, String updateDownloadUrl, int updateMethod);

    public abstract void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadAppStateChanged(int state, int retCode, String errorMsg);

    public abstract void OnDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    public abstract void OnDownloadYYBStateChanged(String url, int state, int retCode, String errorMsg);
}
