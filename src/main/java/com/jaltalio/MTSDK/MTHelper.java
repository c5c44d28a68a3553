/*
 * Static bridge between native game code and Android. Init must run first: it caches the activity,
 * application and the package, telephony, connectivity and Wi-Fi services in static fields that
 * most other methods use, reads launch credentials from the starting intent, then calls
 * nativeInit. The other static methods are query and action helpers over that shared state:
 * device, SIM and network classification, APN type from the active network's extra info, app-data
 * cleanup by recursive directory deletion, GL screen capture into a Bitmap, and accessors that
 * return the cached credential arrays. installApk is the only method that starts its own thread.
 */
package com.jaltalio.MTSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jaltalio.happymj.CommonKey;
import com.tencent.qgame.dir.InstallApk;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class MTHelper{
	
	/**
	 * Codes returned by GetNetworkType; a mobile network is mapped to one of the three carrier
	 * values by its subscriber ID prefix.
	 */
	private static final int E_REPORTINFO_NETTYPE_UNKNOWN = 0;
	private static final int E_REPORTINFO_NETTYPE_WIFI = 1;
	private static final int E_REPORTINFO_NETTYPE_CHINAUNICOM = 2;
	private static final int E_REPORTINFO_NETTYPE_CHINAMOBILE = 3;
	private static final int E_REPORTINFO_NETTYPE_CHINATELECOM = 4;
	
	private static String TAG = MTHelper.class.getSimpleName();
	private static Activity sActivity = null;
	private static GLSurfaceView sGLSurfaceView = null;
	private static Application sApplication = null;
	private static PackageManager sPackageManager = null;
	private static TelephonyManager sTelephonyManager = null;
	private static ConnectivityManager sConnectivityManager = null;
	/**
	 * Lazily filled cache for GetRootPath; stays null until that method first runs.
	 */
	private static String sRootPath = null;
	private static WifiManager sWifiManager = null;
	/**
	 * Snapshot taken once in Init, so the GetWifi* getters report the connection as it was at Init
	 * time, not the current one.
	 */
	private static WifiInfo sWifiInfo = null;
	public static String SID;
	public static boolean sStartedFromHall = false;//是否是从大厅启动
	public static long sAccount = 0;
	public static byte[] sMd5Pwd = null;
	public static byte[] A8 = null;
	public static byte[] PC_D3_GTKEY_ST = null;	//PC大厅 d3密钥
	public static byte[] PC_D3_ST = null;
	public static byte[] MB_D3_GTKEY_ST = null;	//移动游戏大厅 d3密钥
	public static byte[] MB_D3_ST = null;
	public static byte[] MB_ENCRYPT_A8_AUTH = null;
	public static byte[] MB_ENCRYPT_D3_AUTH = null;
	
	/**
	 * Name string that only this constant holds; no method shown here reads it.
	 */
	static final String First_Start_From_Downloader	 = "First_Start_From_Downloader";
	
	private static native void nativeInit(int startedFromHall);
	public static boolean isFirst_Start_From_Downloader = false;
	public static int windowWidth;
	public static int windowHeight;
	
	/**
	 * Must be called before any other method here, since they dereference the static managers set
	 * below and would throw while those are null. windowWidth and windowHeight are stored as given
	 * and later returned by GetScreenWidth and GetScreenHeight.
	 */
	public static void Init(Activity activity, int windowWidth, int windowHeight) {
		sActivity = activity;
		sApplication = sActivity.getApplication();
		sPackageManager = sActivity.getPackageManager();
		sTelephonyManager=(TelephonyManager)sActivity.getSystemService(Context.TELEPHONY_SERVICE);
		sConnectivityManager =(ConnectivityManager)sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		sWifiManager = (WifiManager)sActivity.getSystemService(Context.WIFI_SERVICE);
		sWifiInfo = sWifiManager.getConnectionInfo();
		MTHelper.windowWidth = windowWidth;
		MTHelper.windowHeight = windowHeight;
		
		// A missing extra defaults to false, so a normal launch skips the credential block, and
		// those fields keep their previous values (null or 0 on a first start).
		sStartedFromHall = activity.getIntent().getBooleanExtra(CommonKey.KEY_START_FROM_HALL, false);
		Log.i(TAG, "mStartedFromHall=" + sStartedFromHall);
		if(sStartedFromHall) {	//如果是从大厅启动则取出必要信息
			sAccount = activity.getIntent().getLongExtra(CommonKey.KEY_CUR_ACCOUNT, 0L);
			sMd5Pwd = activity.getIntent().getByteArrayExtra(CommonKey.KEY_CUR_PWD);
			Log.i(TAG, "mAccount=" + sAccount + " mMd5Pwd=" + MTHelper.sMd5Pwd);
			
			SID =  activity.getIntent().getStringExtra(CommonKey.KEY_INTENT_MSF_SID);
			
			A8 = activity.getIntent().getByteArrayExtra(CommonKey.KEY_INTENT_MSF_A8);
			PC_D3_GTKEY_ST = activity.getIntent().getByteArrayExtra(CommonKey.KEY_INTENT_MSF_D3_GTKEY_ST);
			Log.i(TAG, "PC_D3_GTKEY_ST=" + PC_D3_GTKEY_ST);
			PC_D3_ST = activity.getIntent().getByteArrayExtra(CommonKey.KEY_INTENT_MSF_D3_ST);
			Log.i(TAG, "PC_D3_ST=" + PC_D3_ST);
			MB_D3_GTKEY_ST = activity.getIntent().getByteArrayExtra(CommonKey.KEY_INTENT_MSF_D3A_GTKEY_ST);
			Log.i(TAG, "MB_D3_GTKEY_ST=" + MB_D3_GTKEY_ST);
			MB_D3_ST = activity.getIntent().getByteArrayExtra(CommonKey.KEY_INTENT_MSF_D3A_ST);
			Log.i(TAG, "MB_D3_ST=" + MB_D3_ST);
			MB_ENCRYPT_A8_AUTH = activity.getIntent().getByteArrayExtra(CommonKey.KEY_INTENT_MSF_ENCRYPT_AUTH);
			Log.i(TAG, "MB_ENCRYPT_A8_AUTH=" + MB_ENCRYPT_A8_AUTH);
			MB_ENCRYPT_D3_AUTH = activity.getIntent().getByteArrayExtra(CommonKey.KEY_INTENT_MSF_ENCRYPT_D3_AUTH);
			Log.i(TAG, "MB_ENCRYPT_D3_AUTH=" + MB_ENCRYPT_D3_AUTH);
		}
		
        // Runs last, so the native side sees the hall flag (1 or 0) only after every credential
        // field has been filled.
        nativeInit(sStartedFromHall ? 1 : 0);

	}
	
	
    // 判断手机是否支持震动 
    public static boolean IsSupportVibrate()
    {
		// Defaults to true, so if the reflective lookup fails, any caught exception leaves the
		// answer as supported.
		boolean isSupportVibrator = true;
        Vibrator myVibrator = (Vibrator) sActivity.getApplication().getSystemService(  Context.VIBRATOR_SERVICE );             
        Class<? extends Vibrator> vibratorClass = myVibrator.getClass();
        try {  
            // Looked up by reflection, so this class does not link directly against hasVibrator.
            Method hasVibrator = vibratorClass.getMethod("hasVibrator");  
            if(hasVibrator != null)  
            {  
            	isSupportVibrator = (Boolean)hasVibrator.invoke(myVibrator);  
            }           
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        } catch (InvocationTargetException e) {  
            e.printStackTrace();         
        }         
        return isSupportVibrator;
    }
    
    // 播放震动效果
    public static void PlayVibrate()
    {
	    Vibrator myVibrator = (Vibrator) sActivity.getApplication().getSystemService(  Context.VIBRATOR_SERVICE );
		// Vibrates for a fixed 1000 milliseconds.
		myVibrator.vibrate(1000);
	   
    }
    
    
    public static int GetChannel()
    {
    	try {  
    		final ApplicationInfo ai = sPackageManager.getApplicationInfo(GetPackageName(), PackageManager.GET_META_DATA );  
			// A missing meta-data bundle throws a NullPointerException here, which the outer catch
			// turns into -1.
			Object value = ai.metaData.get("CHANNEL");  
			if(value == null)  
			{  
				return -1; 
			}
			
			try
			{
				// For example, a CHANNEL value of 1001 gives 1001. A value that is not an integer
				// falls through the inner catch to the final -1.
				return Integer.parseInt(value.toString());
			}
			catch( Exception ee)
			{
			}  
        } catch (Exception e) {  
        	e.printStackTrace();  
        	
        }
		return -1;  

    }
    
    public static int GetNetworkType() {
		int type = E_REPORTINFO_NETTYPE_UNKNOWN;
		// Guards against use before Init, returning 0 (unknown) instead of throwing.
		if (sActivity == null)
			return type;

		NetworkInfo activeNetInfo = sConnectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			type = E_REPORTINFO_NETTYPE_UNKNOWN;
		} else {
			int netType = activeNetInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI)
				type = E_REPORTINFO_NETTYPE_WIFI;
			else if (netType == ConnectivityManager.TYPE_MOBILE) {
				// A mobile network with no readable subscriber ID keeps the unknown value, because
				// the prefix checks run only on a non-null ID.
				String operator = sTelephonyManager.getSubscriberId();
				if (operator != null) {
					if (operator.startsWith("46000")
							|| operator.startsWith("46002")
							|| operator.startsWith("46007")) { // 中国移动
						type = E_REPORTINFO_NETTYPE_CHINAMOBILE;
					} else if (operator.startsWith("46001")) { // 中国联通
						type = E_REPORTINFO_NETTYPE_CHINAUNICOM;
					} else if (operator.startsWith("46003")) { // 中国电信
						type = E_REPORTINFO_NETTYPE_CHINATELECOM;
					} else
						type = E_REPORTINFO_NETTYPE_UNKNOWN;
				}

			} else
				type = E_REPORTINFO_NETTYPE_UNKNOWN;
		}

		return type;
	}
    
    /**
	 * 获取当前时间(单位：毫秒)
	 * 
	 * @return long 当前时间(单位：毫秒)
	 */
	public static long GetCurrentTime() {
		// Wall-clock time, which can jump if the device clock is changed.
		return System.currentTimeMillis();
	}
	
	public static String GetSaveFilePath() {
		// Internal files directory of the application cached by Init.
		return sApplication.getFilesDir().getAbsolutePath();
	}

	public static String GetDeviceName() {
		return android.os.Build.MODEL;
	}
	
	public static String GetSystemVersion(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取网络运营商名称
	 * */
	public static String GetSimOperatorName()
	{
		return sTelephonyManager.getSimOperatorName();
	}

	public static void cleanApplicationFiles(Context context) {

		Log.i(TAG, "cleanApplicationFiles");

		cleanInternalCache(context);
		cleanExternalCache(context);
		cleanDatabases(context);
		cleanSharedPreference(context);
		cleanFiles(context);

	}
	
	private static void deleteFilesByDirectory(File directory) {
		// A null, missing or non-directory argument does nothing. The directory itself is kept;
		// only its contents are removed.
		if (directory != null && directory.exists() && directory.isDirectory()) {

			Log.i(TAG, "deleteFilesByDirectory: " + directory.getAbsolutePath());

			// Recursing on a plain file is a no-op because of the isDirectory check, so each file
			// is just deleted.
			for (File item : directory.listFiles()) {
				deleteFilesByDirectory(item); // a folder is emptied first, or it cannot be deleted
				item.delete();
			}
		}
	}
	
	
	
	/**
	 *遍历文件夹 
	 * @param directory 要清理的目录
	 */
	private static void cleanApplicationData(File directory ) {
		// Unlike deleteFilesByDirectory, this removes only direct children and does not recurse,
		// so a non-empty subdirectory fails to delete and is only logged.
		Log.i( TAG, "TravelFiles : directory=" + directory.getName() );		
		
		if( (directory != null) && directory.exists() && directory.isDirectory() )
		{
			
			for( File item: directory.listFiles() )
			{
				// Entries named lib, in any letter case, are always left in place.
				if( item.getName().equalsIgnoreCase( "lib" ) ) continue;
				
				Log.i( TAG, "Travel FileName:" + item.getName() );
				if( !item.delete() ) Log.i( TAG, "Failed delete FileName:" + item.getName() );
			}
			
		}
 
	}
	
	public static void cleanApplicationData() {
		Log.i( TAG, "cleanApplicationData" );
 
		// Delegates to cleanApplicationFiles with the application context, which wipes the cache,
		// external cache, databases, shared preferences and files directories. It does not call
		// the File overload above.
		MTHelper.cleanApplicationFiles( sApplication.getApplicationContext() );
	}

	public static void cleanInternalCache(Context context) {
		Log.i( TAG, "cleanInternalCache" );
		
		deleteFilesByDirectory(context.getCacheDir());
	}

	public static void cleanDatabases(Context context) {
		String pkgPath = getPackagePath();
		Log.i( TAG, "cleanDatabases" );
		
		// getPackagePath ends with a slash, so this yields a path such as
		// /data/user/0/pkg/databases.
		deleteFilesByDirectory(new File( pkgPath + "databases" ));
	}

	public static void cleanSharedPreference(Context context) {
		String pkgPath = getPackagePath();
		deleteFilesByDirectory(new File( pkgPath + "shared_prefs" ));
	}

	public static void cleanDatabaseByName(Context context, String dbName) {
		// Removes a single named database through the platform API, unlike cleanDatabases, which
		// deletes the whole directory.
		context.deleteDatabase(dbName);
	}

	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir() );
	}

	public static void cleanExternalCache(Context context) {
		// The external cache is touched only when storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.i( TAG, "cleanExternalCache" );
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	public static void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}
	
	public static String getPackagePath() {
		String rootFilesDir = sApplication.getFilesDir().getAbsolutePath();
		
		Log.i(TAG, "rootFilesDir = " + rootFilesDir);

		// Cuts at the first occurrence of files. For example, /data/user/0/pkg/files becomes
		// /data/user/0/pkg/, keeping the trailing slash that cleanDatabases and
		// cleanSharedPreference rely on when appending a folder name.
		String fullPath = rootFilesDir.substring( 0, rootFilesDir.indexOf( "files" ) );
		
		Log.i(TAG, "fullPath = " + fullPath);
		
		return fullPath;
	}
	
	
	/**
	 * 判断WiFi是否激活
	 * */
	public static boolean IsWifiActive()
	{
		// Returns false before Init instead of throwing.
		if( sConnectivityManager == null )
		{
			return false;
		}
		
		
		NetworkInfo[] info=sConnectivityManager.getAllNetworkInfo();
		if(info != null)
		{
			for(int i = 0; i < info.length; i++)
			{
				// A case-sensitive match on the type name, unlike GetAPNType, which upper-cases it
				// first.
				if( info[i].getTypeName().equals("WIFI") && info[i].isConnected())
				{
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * 判断是否有SDCard
	 * */
	public static boolean IsCanUseSDCard()
	{
		
		boolean mExternalStorageWriteable = false;
	    String state = null;
		try
		{
			state = Environment.getExternalStorageState();
			// True only for the fully mounted state; a read-only mount counts as unusable.
			if( state.equals( Environment.MEDIA_MOUNTED) )
			{
				mExternalStorageWriteable = true;
			}
		} catch( Exception e)
		{
			e.printStackTrace();
		}
		 
	    return mExternalStorageWriteable;
	}
	
	/**
	 * 判断是否可以使用手机卡
	 * */
	public static boolean IsCanUseSIMCard()
	{
		try
		{
			// Only the ready state counts. An absent, locked or unknown SIM, or any exception,
			// such as a call before Init, gives false.
			if(  TelephonyManager.SIM_STATE_READY == sTelephonyManager.getSimState())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * 获取游戏版本号
	 * @return 返回当前游戏版本号
	 */
	public static String GetGameVersion() {
		String nVersionName = null;
		try {
			PackageInfo pi = sPackageManager.getPackageInfo(GetPackageName(), 0);
			nVersionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if the package lookup throws.
		return nVersionName;
	}
	
	public static String GetRootPath() {
		if (sRootPath == null) {
			// Built from a fixed /data/data/ prefix plus the package name, then cached for every
			// later call.
			sRootPath = "/data/data/" + sApplication.getPackageName();
		}

		return sRootPath;
	}

	public static void RemoveFile(String strFileName) {
		File file = new File(strFileName);
		if (file.exists()) {
			// The result of delete is ignored, so a failed removal goes unreported.
			file.delete();
		}
	}

	public static String GetPackageName() {
		return sApplication.getPackageName();
	}
	
	public static void OpenURL(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Started from the cached activity, so it needs a live activity; a URL that no app can
		// handle makes startActivity throw.
		sActivity.startActivity(browserIntent);
	}
	
	/**
	   * 强制结束当前进程
	   * */
	public static void TerminateProcess() {
		// Kills the current process at once, without normal activity shutdown.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static String getCurrentLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	
	

	
	 /**
	  * Distinct power-of-two values returned one at a time by GetAPNType; some of them are never
	  * returned by the method shown here.
	  */
	 private static final int APNTYPE_UNKNOWN = 0;
	 private static final int APNTYPE_DEFAULT = 1;
	 private static final int APNTYPE_WIFI = 8;
	 private static final int APNTYPE_CMWAP = 4;
	 private static final int APNTYPE_CMNET = 2;	
	 private static final int APNTYPE_UNINET = 16;
	 private static final int APNTYPE_UNIWAP = 32;
	 private static final int APNTYPE_NET = 64;
	 private static final int APNTYPE_WAP = 128;
	 // 电信
	 private static final int APNTYPE_CTNET = 256;
	 private static final int APNTYPE_CTWAP = 512;
	 private static final int APNTYPE_CMWIFI = 1024;
	 private static final int APNTYPE_UNIWIFI = 2048;
	 private static final int APNTYPE_CTWIFI = 4096;
	 //联通3g 
	 private static final int APNTYPE_UNI3GNET = 8192; 
	 private static final int APNTYPE_UNI3GWAP = 16384;
	 private static final int APNTYPE_HKWIFI = 32768;
	public static final String APN_PROP_PROXY = "proxy";
	 
	/** Get the preferred APN NAME first, ...*/
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");	
	/**
	 * Defined alongside the preferred-APN URI; GetApnProxy queries only PREFERRED_APN_URI.
	 */
	private static Uri APN_URI = Uri.parse("content://telephony/carriers");

	 
	public static int GetAPNType()
	 {
		int ret = APNTYPE_UNKNOWN;
		try
		{
			NetworkInfo info = sConnectivityManager.getActiveNetworkInfo();

			// No active network, or a call before Init (caught below), gives unknown.
			if( info == null)return ret;

			String typename = info.getTypeName();
			
			if (typename.toUpperCase().equals("WIFI")) {
				return APNTYPE_WIFI;
			}
			
			// wap, cmwap ...
			String extraname = info.getExtraInfo().toLowerCase();
			
		    // Prefixes are checked in this order, so any change must be mirrored in GetAPNTypeStr,
		    // which returns the matching names. Extra info matching none of them stays unknown.
		    if( extraname.startsWith( "cmwap" ) ) 
		    	ret = APNTYPE_CMWAP;
		    else if( extraname.startsWith( "cmnet" ) || extraname.startsWith( "epc.tmobile.com" ) ) 
		    	ret = APNTYPE_CMNET;
		    else if( extraname.startsWith( "uniwap" ) ) 
		    	ret = APNTYPE_UNIWAP;
		    else if( extraname.startsWith( "uninet" ) ) 
		    	ret = APNTYPE_UNINET;
		    else if( extraname.startsWith( "wap" ) )  
		    	ret = APNTYPE_WAP;
		    else if( extraname.startsWith( "net" ) )   
		    	ret = APNTYPE_NET;
		    else if( extraname.startsWith( "#777" ) )   
		    {
				// The #777 case is split by the preferred APN's proxy: a non-empty proxy means the
				// wap variant, and none means the net variant.
				String proxystr = GetApnProxy();
				if( proxystr != null && proxystr.length() > 0 )
					ret = APNTYPE_CTWAP;
				else
					ret = APNTYPE_CTNET;
		    }
		    else if( extraname.startsWith( "ctwap" ) ) 
		    	ret = APNTYPE_CTWAP;
		    else if( extraname.startsWith( "ctnet" ) ) 
		    	ret = APNTYPE_CTNET;
		    else if( extraname.startsWith( "3gwap" ) ) 
		    	ret = APNTYPE_UNI3GWAP;
		    else if( extraname.startsWith( "3gnet" ) ) 
		    	ret = APNTYPE_UNI3GNET;
		    
		} catch (Exception e) {
			ret = APNTYPE_UNKNOWN;
		}
		return ret;
	 }
	 
	 /**
	  * String twin of GetAPNType with the same checks and order; any failure, or no match, gives
	  * unknown.
	  */
	 public static String GetAPNTypeStr()
	 {
			try
			{
				NetworkInfo info = sConnectivityManager.getActiveNetworkInfo();
				
				if( info == null)return "unknown";
	
				String typename = info.getTypeName();
				
				if (typename.toUpperCase().equals("WIFI")) {
					return "wifi";
				}
				
				// wap, cmwap ...
				String extraname = info.getExtraInfo().toLowerCase();
				
			    if( extraname.startsWith( "cmwap" ) ) 
			    	return "cmwap";
			    else if( extraname.startsWith( "cmnet" ) || extraname.startsWith( "epc.tmobile.com" ) ) 
			    	return "cmnet";
			    else if( extraname.startsWith( "uniwap" ) ) 
			    	return "uniwap";
			    else if( extraname.startsWith( "uninet" ) ) 
			    	return "uninet";
			    else if( extraname.startsWith( "wap" ) )  
			    	return "wap";
			    else if( extraname.startsWith( "net" ) )   
			    	return "net";
			    else if( extraname.startsWith( "#777" ) )   
			    {
					String proxystr = GetApnProxy();
					if( proxystr != null && proxystr.length() > 0 )
						return "ctwap";
					return "ctnet";
			    }
			    else if( extraname.startsWith( "ctwap" ) ) 
			    	return "ctwap";
			    else if( extraname.startsWith( "ctnet" ) ) 
			    	return  "ctnet";
			    else if( extraname.startsWith( "3gwap" ) ) 
			    	return "3gwap";
			    else if( extraname.startsWith( "3gnet" ) ) 
			    	return "3gnet";
			    
			} catch (Exception e) {
				return "unknown";
			}
			return "unknown";
	 }
	 

	
	 public static String GetWifiBSSID() {
		 // Before Init, or if the snapshot is missing, the literal NULL is returned instead of a
		 // null reference.
		 if( sWifiInfo == null )return "NULL";
		 return sWifiInfo.getBSSID();
	 }
	 public static String GetWifiSSID() {
		 if( sWifiInfo == null )return "NULL";
		 return sWifiInfo.getSSID();
	 }
	 
	 public static int GetWifiIpAddress() { 
		 if( sWifiInfo == null )return 0;
		 // The IPv4 address packed into an int by the platform; 0 when there is no snapshot.
		 return sWifiInfo.getIpAddress();
	 }
	 
	 public static String GetWifiMacAddress() { 
		 // Always returns this fixed text and never reads the Wi-Fi info.
		 return "no authority";
	 }
	 
	 public static int GetWifiNetworkId() {
		 if( sWifiInfo == null )return 0;
		 return sWifiInfo.getNetworkId();
	 } 
	 
	 public static int GetWifiLinkSpeed() {
		 if( sWifiInfo == null )return 0;
		 return sWifiInfo.getLinkSpeed();
	 } 
	 
	 public static int GetWifiRssi()  {
		 // -200 serves as the no-data signal strength when there is no snapshot.
		 if( sWifiInfo == null )return -200;
		 return sWifiInfo.getRssi();
	 }

	 public static String GetDeviceIMSI()
	 {
		 // IMSI16个字占  
		 StringBuffer stringBufferIMSI = new StringBuffer(""); 
		 
		 if( sTelephonyManager != null )
		 {
			 // 该方法需要 READ_PHONE_STATE权限
			 String strIMSI = sTelephonyManager.getSubscriberId();		 
			 if ( strIMSI != null )
			 {
				 stringBufferIMSI.append(strIMSI);
			 }
			 
		 }
		 
		 // If no subscriber ID was read, the result is filled with random digits instead of an
		 // empty string, so callers always get a value.
		 if( stringBufferIMSI.length() == 0 )
		 {
			 // 若无法获取IMSI，随机生成16位
			 int i;
			 Random random = new Random(System.currentTimeMillis());       
			 DecimalFormat decimalFormat=new DecimalFormat("0");
			 // The long remainder is taken as a float, giving a non-negative number below 1E16
			 // that is formatted with no decimals.
			 float randomFloat = Math.abs(random.nextLong() % 1E16F);
			 String randomString = decimalFormat.format(randomFloat);   
			
			 stringBufferIMSI.append(randomString);
			 // Left-pads with zeros to at least 16 characters. For example, a 12-digit random
			 // string gets four leading zeros, giving 0000123456789012.
			 for( i=stringBufferIMSI.length();i<16;++i)
			 {
				 stringBufferIMSI.insert(0, '0');
			 }
		 }		 
		 return stringBufferIMSI.toString();		 
	 }
	 
	 public static String GetDeviceIMEI()
	 {
		 StringBuffer stringBufferIMEI = new StringBuffer(""); 
		 
		 if( sTelephonyManager != null )
		 {
			 String strIMEI = sTelephonyManager.getDeviceId();		 
			 if ( strIMEI != null )
			 {
				stringBufferIMEI.append(strIMEI);
			 }
			 
		 }
		 
		 // Same random 16-digit fallback as GetDeviceIMSI, used when no device ID is available.
		 if( stringBufferIMEI.length() == 0 )
		 {
			 int i;
			 Random random = new Random(System.currentTimeMillis());       
			 DecimalFormat decimalFormat=new DecimalFormat("0");
			 float randomFloat = Math.abs(random.nextLong() % 1E16F);
			 String randomString = decimalFormat.format(randomFloat);   
			
			 stringBufferIMEI.append(randomString);
			 for( i=stringBufferIMEI.length();i<16;++i)
			 {
				 stringBufferIMEI.insert(0, '0');
			 }
		 }		 
		 return stringBufferIMEI.toString();		 
	 }
	 
	 
	private static String GetApnProxy() {
		// Queries the preferred APN and reads the proxy column of the first row. It returns null
		// when there are no rows.
		Cursor c = sActivity.getContentResolver().query(PREFERRED_APN_URI,
				null, null, null, null);
		c.moveToFirst();
		String proxy = !c.isAfterLast() ? c.getString(c
				.getColumnIndex(APN_PROP_PROXY)): null;
		c.close();
		return proxy;

	}
	
	
	 public static int GetScreenWidth()
	 {
		 // Returns the width passed to Init, not a live display measurement.
		 return windowWidth;
	}
	 
	 public static int GetScreenHeight()
	 {
		 return windowHeight;
	}
	 
	   public static Bitmap SavePixels(GL10 gl) {  
		   DisplayMetrics dm = sActivity.getResources().getDisplayMetrics();
		   // Captures the full display size from the display metrics, not the Init window size.
		   int w = dm.widthPixels;
		   int h = dm.heightPixels;
		   
		   int x = 0;
		   int y = 0;
		   int b[]=new int[w*h];
	       int bt[]=new int[w*h];
	       IntBuffer ib=IntBuffer.wrap(b);
	       ib.position(0);
	       // OpenGL returns rows bottom-up as R,G,B,A bytes, so read into ints each pixel holds R
	       // in the low byte and B in bits 16 to 23.
	       gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);    
	       
	       // 交换R、B通道并上下翻转
	       for(int i=0, k=0; i<h; i++, k++)
	       {
	            for(int j=0; j<w; j++)
	            {
	                    int pix=b[i*w+j];
	                    // Swaps the low and third bytes to make ARGB order. For example, pix
	                    // 0xFF0000FF gives pb 0x00 and pr 0x00FF0000, so pix1 is 0xFF000000 plus
	                    // 0x00FF0000, which is 0xFFFF0000, opaque red for ARGB_8888.
	                    int pb=(pix>>16)&0xff;
	                    int pr=(pix<<16)&0x00ff0000;
	                    int pix1=(pix&0xff00ff00) | pr | pb;
	                    // k always equals i, so source row i is written to row h-1-i. With h 1920,
	                    // GL row 0 becomes bitmap row 1919, turning the bottom-up GL image
	                    // upright.
	                    bt[(h-k-1)*w+j]=pix1;
	            }
	       }
	       
	       
	       return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	    }  
	   
	   public static byte[] getByteArray(int whatArray) {
		   // The indexes follow the order the fields are filled in Init. Any index outside 0 to 6
		   // gives null, and any entry is also null when the app was not started from the hall.
		   switch(whatArray){
		   case 0:
			   return MTHelper.A8;
		   case 1:
			   return MTHelper.PC_D3_GTKEY_ST;
		   case 2:
			   return MTHelper.PC_D3_ST;
		   case 3:
			   return MTHelper.MB_D3_GTKEY_ST;
		   case 4:
			   return MTHelper.MB_D3_ST;
		   case 5:
			   return MTHelper.MB_ENCRYPT_A8_AUTH;
		   case 6:
			   return MTHelper.MB_ENCRYPT_D3_AUTH;
		   default:
			   return null;
		   }
	   }

	   public static byte[] GetMd5Pwd() {
		   return MTHelper.sMd5Pwd;
	   }
	   
	   public static String GetAccount() {
		   // Decimal text of the account, which is 0 on a normal launch.
		   return Long.toString(MTHelper.sAccount);
	   }
	   
	   public static boolean IsStartedFromHall() {
		   return MTHelper.sStartedFromHall;
	   }
	   /**
	    * 取值为1
	    */
	   public static int GetLaunchType() {
		   return 1; 
	   }
	   
	   public static String GetHallChid() {
		   // Returns this literal text itself, not a value looked up by that key.
		   return "KEY_REPORT_CHID";
		   
	   }
	   
	   public static byte[] GetMbSt() {
		   // Returns the same array as getByteArray(4).
		   return MB_D3_ST;
	   }
	   
	   public static byte[] GetMbEncryptData() {
		   // Returns the same array as getByteArray(6).
		   return MB_ENCRYPT_D3_AUTH;
	   }
	   
	   /**
	    * 在后台线程中安装APK
	    * @param file,packageName,updateWay
	    */
	   public static void installApk(final String file, final String packageName, final String updateWay){
		   Log.i(TAG, "MTHelper installApk file" + file + "; packageName:" + packageName + "; updateWay:" + updateWay);
		   // The install runs off the caller's thread and this method returns at once, so callers
		   // get no result or error back from install.
		   Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					InstallApk installHelper = new InstallApk(sActivity, packageName,file, updateWay);
					installHelper.install();
				}
			});
			thread.start();
	   }
	
}
