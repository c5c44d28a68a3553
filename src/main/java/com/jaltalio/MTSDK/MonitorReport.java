/*
 * Wraps the WNS AccessCollector singleton in static calls. Init stores an app context, and
 * CreateReportInstance hands that context and one shared client record to the collector. The
 * client getters and setters dereference that record directly, so CreateReportInstance must run
 * before them. ReportData builds one Statistic per event and passes it to the collector, and the
 * remaining methods forward settings or a flush request.
 */
package com.jaltalio.MTSDK;

import android.app.Activity;
import android.content.Context;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;

public class MonitorReport {
static private String tag="MonitorReport";
private static AccessCollector.Client mClientInfo=null;
private static Statistic mStatTable=null;
private static Context mContext=null;

public static void Init(Activity act)
{
	// If Init has not run, the context stays null when CreateReportInstance passes it to
	// AccessCollector.
	mContext=act;
	nativeInit();
}
public static void CreateReportInstance()
{
	// Only the first call allocates a client. Later calls reuse it, register the same object again
	// and refresh device info.
	if(mClientInfo==null)
	{
		mClientInfo= new AccessCollector.Client();
		Log.i(tag, "CreateReportInstance: new Client();");
	}
	AccessCollector.setContext(mContext);
	if(mClientInfo!=null)
	{
		AccessCollector.getInstance().setClient(mClientInfo);
	}
	else
	{
		Log.e(tag, "CreateReportInstance: AccessCollector.getInstance().setClient(null);");
	}
	AccessCollector.getInstance().updateDeviceInfo();
}
public static void SetAppID(int nAppID)
{
	// Throws NullPointerException until CreateReportInstance has created the client, as does every
	// accessor through GetBuildVersion.
	mClientInfo.setAppId(nAppID);
}
public static int GetAppID()
{
	return mClientInfo.getAppId();
}

public static void SetQUA(String strQUA)
{
	mClientInfo.setQUA(strQUA);
}
public static String GetQUA()
{
	return mClientInfo.getQUA();
}
public static void SetReleaseVersion(String strVersion)
{
	mClientInfo.setVersion(strVersion);
}
public static String GetReleaseVersion()
{
	return mClientInfo.getVersion();
}
public static void SetBuildVersion(String strBuild)
{
	mClientInfo.setBuild(strBuild);
}
public static String GetBuildVersion()
{
	return mClientInfo.getBuild();
}
public static void ReportData(String strEvent,
		int nSeq, int nErrCode, String strApn, int nCost, int nReqSize,
		int nRspSize, String strSDKVersion,
		String strIP, int nPort, String strMsg,int test,long nUin)
{
	// Numeric keys are Statistic field indices
	Statistic statis =  AccessCollector.getInstance().create();
	statis.setValue(9, nUin);
	statis.setValue(11, nErrCode);
	statis.setValue(12, nCost);
	statis.setValue(13, nReqSize);
	statis.setValue(14, nRspSize);
	statis.setValue(16, nPort);
	statis.setValue(18, nSeq);
	statis.setValue(10, strEvent);
	statis.setValue(15, strIP);
	statis.setValue(17, strMsg);
	statis.setValue(8, test);
	// Each event gets a fresh Statistic, which is passed on only after all its fields are set.
	AccessCollector.getInstance().collect(statis);
}
public static void SetReportInterval(long nInterval)
{
	// Interval, sample rate and count limit pass through unchecked, so valid ranges are whatever
	// AccessCollector accepts.
	AccessCollector.getInstance().setInterval(nInterval);
}
public static long GetReportInterval()
{
	return AccessCollector.getInstance().getInterval();
}
public static void SetSampleRate(int nRate)
{
	AccessCollector.getInstance().setFrequency(nRate);
}
public static int GetSampleRate()
{
	return AccessCollector.getInstance().getFrequency();
}
public static void SetCountLimited(int nCount)
{
	AccessCollector.getInstance().setCountLimit(nCount);
}
public static int GetCountLimited()
{
	return AccessCollector.getInstance().getCountLimit();
}
public static void Flush()
{
	Log.i(tag, "MonitorReport do Flush!");
	AccessCollector.getInstance().flush();
}
/**
 * Implemented in native code, so Init throws UnsatisfiedLinkError if no loaded native library
 * defines it.
 */
private native static void nativeInit();
}
