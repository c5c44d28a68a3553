/*
 * Turns the update SDK's callbacks into string messages for the Unity object JavaCallbackObject,
 * and logs each one under the tag HLMJ. A successful version check sends OnNotifySaveUpdateInfo a
 * list of update fields. Both download paths send their progress and failure notices to
 * OnNotifyDownloadProgress. Download progress from OnDownloadAppProgressChanged is only logged,
 * while the YYB download path reports percentages.
 */
package com.jaltalio.happymj;

import android.util.Log;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.unity3d.player.UnityPlayer;

/**
 * @ClassName: SaveUpdateDemoObserver
 * @Description: 存量包升级的主要逻辑实现与状态管理
 */
class SaveUpdateDemoObserver extends WGSaveUpdateObserver
{
	/**
	 * @param newApkSize     最新APK包的大小，单位字节
	 * @param newFeature     后台发过来的新版本特性描述
	 * @param patchSize      差异包的大小，单位字节
	 * @param checkNeedUpdateRet 本次版本检查的结果
	 * @param updateDownloadUrl 更新包下载地址
	 * @param updateMethod   0代表没更新，1代表普通升级，2代表省流量更新
	 */
	@Override
	public void OnCheckNeedUpdateInfo(long newApkSize, String newFeature,
									  long patchSize, int checkNeedUpdateRet, String updateDownloadUrl, int updateMethod) 
	{
		Log.v("HLMJ", "SaveUpdate OnCheckNeedUpdateInfo is called");
		// Result only collects text for the final log line; an unknown checkNeedUpdateRet adds
		// nothing to it.
		String result = "";
		switch (checkNeedUpdateRet)
		{
		case 0:
			result += "Check success!";
			break;
		case 1:
			result += "CheckNeedUpdate FAILURE!";
			break;
		case 2:
			result += "Response is null!";
			break;
		default:
			break;
		}
		// Only a successful check reaches Unity; failure codes 1 and 2 are just logged.
		if(0 == checkNeedUpdateRet)
		{
			switch (updateMethod)
			{
			case 0:
				result += "But no update package.";
				break;
			case 1:
				result += "Common package is available.";
				break;
			case 2:
				result += "Save update package is available.";
				break;
			default:
				result += "Happen error!";
				break;
			}
							
			// Builds key^value pairs joined by semicolons, e.g.
			// "updateMethod^2;newApkSize^1000;newFeature^...;patchSize^300;updateDownloadUrl^...",
			// so the Unity side splits on ';' and then on '^'.
			String sharedMsg = "";
			sharedMsg += "updateMethod^";
			sharedMsg += updateMethod;
			
			sharedMsg += ";newApkSize^";
			sharedMsg += newApkSize;
			
			sharedMsg += ";newFeature^";
			sharedMsg += newFeature;
			
			sharedMsg += ";patchSize^";
			sharedMsg += patchSize;
			
			sharedMsg += ";updateDownloadUrl^";
			sharedMsg += updateDownloadUrl;

			UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnNotifySaveUpdateInfo", sharedMsg);
			
			result += sharedMsg;						
		}
		Log.v("HLMJ", "SaveUpdate " + result);
	}

	/**
	 * @param receiveDataLen  当前已接收到的下载数据长度
	 * @param totalDataLen	  所有下载数据总长度，单位字节
	 */
	@Override
	public void OnDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) 
	{
		Log.v("HLMJ", "SaveUpdate totalData:" + totalDataLen + "receiveData:" + receiveDataLen);
	}

	/** 
	 * @param state 当前请求到的state的值 
	 * @param retCode 错误码 
	 * @param errorMsg 错误信息 
	 */
	@Override
	public void OnDownloadAppStateChanged(int state, int retCode, String errorMsg)
	{		
		// State 4 sends "progress:100" and state 5 sends "downloadfail:" plus retCode; every other
		// state is only logged.
		switch (state)
		{
			case 4://succ
				UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnNotifyDownloadProgress", "progress:100");
				break;
			case 5:
				UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnNotifyDownloadProgress", "downloadfail:" + retCode);
				break;
			default:
				break;
				
		}

		Log.v("HLMJ", "SaveUpdate " + String.format("%d, %d, %s", state, retCode, errorMsg));
	}
	
	/**
	 * @param receiveDataLen  当前已接收到的下载数据长度
	 * @param totalDataLen	  所有下载数据总长度，单位字节
	 */
	@Override
	public void OnDownloadYYBProgressChanged(String url,
			long receiveDataLen, long totalDataLen)
	{
		Log.v("HLMJ", "SaveUpdate totalData:" + totalDataLen + "receiveData:" + receiveDataLen);

		// The product is computed in long before the float division, e.g. 512 of 1024 gives 50.0
		// and then 50. A zero total gives Infinity, which casts to Integer.MAX_VALUE and is capped
		// below, or NaN, which casts to 0.
		float fdownloadProgress = (float) (100 * receiveDataLen) / (float)totalDataLen;
		int ndownloadProgress = (int)fdownloadProgress;
		// Capped at 99, so this callback never sends "progress:100"; in this class only state 4 of
		// OnDownloadAppStateChanged does.
		if(ndownloadProgress >= 100)
		{
			ndownloadProgress = 99;
		}
		UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnNotifyDownloadProgress", "progress:" + ndownloadProgress);

	}

	/**
	 * @param state
	 *            当前请求到的state的值
	 * @param retCode
	 *            错误码
	 * @param errorMsg
	 *            错误信息
	 */
	@Override
	public void OnDownloadYYBStateChanged(String url, int state, int retCode,
			String errorMsg) 
	{
		String ret = "\nstate:" + state + "\nerrorCode:" + retCode + "\nerrorMsg:" + errorMsg;
		Log.v("HLMJ", "SaveUpdate OnDownloadYYBStateChanged " + ret);
		// State 5 sends the same failure message format as the app download path.
		if(5 == state)
		{
			UnityPlayer.UnitySendMessage("JavaCallbackObject", "OnNotifyDownloadProgress", "downloadfail:" + retCode);
		}
	}
}
