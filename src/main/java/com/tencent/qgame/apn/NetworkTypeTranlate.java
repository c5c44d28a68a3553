/*
 * Keeps the connection type and APN group in static fields, refreshes them on each connectivity
 * broadcast and reports them to native code. It also runs TCP reachability probes on a background
 * thread. Class initialization builds the single instance, whose constructor registers it on the
 * app context and starts the RouteTest thread. pingRoute queues a RouteTestTask, which reports
 * through onPingResult unless cancelRoute has cleared the flag.
 */
package com.tencent.qgame.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTypeTranlate extends BroadcastReceiver implements NetworkConstant
{
	private static Map<String, Integer> mCarrierMap = new HashMap<String, Integer>();
	
	/**
	 * Codes: 0 none, 1 wifi, 2 and 3 for the two listed mobile subtype groups, and 5 for anything
	 * else. 5 is also the value before the first broadcast.
	 */
	private static int 	networkType = 5;
	private static int 	carrierType = 0;
	// WIFI
	private static WifiManager sWifiManager = null;
	private static WifiInfo sWifiInfo = null;

	private static HandlerThread mNotUIthread = new HandlerThread("RouteTest");
	private static Handler mHandler = null;

	// 必须在 mNotUIthread 和 mHandler 之后初始化
	private static NetworkTypeTranlate instance = new NetworkTypeTranlate();

	private NetworkTypeTranlate()
	{
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		try
		{
	 		Global.g().getAppContext().registerReceiver(this, intentFilter);
	 		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mNotUIthread.start();
		mHandler = new Handler(mNotUIthread.getLooper());
	}
	public static NetworkTypeTranlate g()
	{
		return instance;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The native callback runs before sWifiInfo is refreshed, so SSID getters called inside it
		// see the previous connection.
		if (intent.getAction().compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0)
		{
			updateNetworkInfo(Global.g().getAppContext());
			onNetworkInfoChange(networkType,carrierType);
			sWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			sWifiInfo = sWifiManager.getConnectionInfo();
		}
		
	}

	/**
	 * Returns true without touching state when there is no ConnectivityManager. Otherwise only the
	 * first connected-or-connecting entry in array order is used; with none, both codes reset to
	 * 0.
	 */
	private static boolean updateNetworkInfo(Context context)
	{
		boolean flag = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null == connMgr)
			return true;
		NetworkInfo[] info = connMgr.getAllNetworkInfo();
		if(null!=info)
		{
			for(int i = 0;i < info.length; ++i)
			{
				if(info[i].isConnectedOrConnecting())
				{
					networkType = getNetworkType(info[i]);
					getCarrierValue(info[i]);
					flag = true;
					break;
				}
			}
		}
		if(!flag)
		{
			networkType = 0;
			carrierType = 0;
		}
		
		return flag;
		
	}
	private  static int getNetworkType(NetworkInfo info)
	{
		

		// Writes the static networkType as well as returning it. Example: TYPE_MOBILE with HSPA
		// gives 3, EDGE gives 2, and an unlisted subtype such as LTE gives 5. Type 50 takes the
		// mobile branch.
		switch(info.getType())
		{
			case ConnectivityManager.TYPE_WIFI:
				networkType = 1;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case 50:
				switch(info.getSubtype())
				{
					case TelephonyManager.NETWORK_TYPE_GPRS:
				   	case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						networkType = 2;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
				   	case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
						networkType = 3;
						break;
					default:
						networkType = 5;
				}
				break;
			default:
				networkType = 5;
		}
		
		return networkType;
	}
	// 获取运营商
	static
	{
		// Keys match exactly and case-sensitively, so extra info "3GNET" misses and falls back to
		// "unknown", which is group 0.
		mCarrierMap.put("unknown",0);
		mCarrierMap.put("cmnet",1);
		mCarrierMap.put("cmwap",1);
		mCarrierMap.put("cmcc",1);
		mCarrierMap.put("cmct",1);
		mCarrierMap.put("3gnet",2);
		mCarrierMap.put("3gwap",2);
		mCarrierMap.put("uninet",2);
		mCarrierMap.put("uniwap",2);
		mCarrierMap.put("unicom",2);
		mCarrierMap.put("ctwap",3);
		mCarrierMap.put("ctnet",3);

 		mCarrierMap.put("wifi",0);
 	}
	
	/**
	 * Wifi and null info give 0. Absent or unmapped extra info uses the "unknown" entry, so the
	 * lookup never unboxes null.
	 */
	private  static void getCarrierValue(NetworkInfo info)
	{
		if(null == info)
		{
			carrierType = 0;
			return;
		}
		if(ConnectivityManager.TYPE_WIFI == info.getType())
		{
			carrierType = 0;
			return;
		}
		String carrierName = "unknown";
		if(null != info.getExtraInfo() && null !=  mCarrierMap.get(info.getExtraInfo()))
			carrierName = info.getExtraInfo();
		carrierType= mCarrierMap.get(carrierName);
	}
	
	public static int getAPNType() 
	{ 
		return networkType; 
	}

	public static int getCarrierType()
	{
		return carrierType;
	}
	
	/**
	 * Returns true when no context or manager exists, and on API 23 and above without checking.
	 * Below that, it is true only if some network is available; an empty array gives false.
	 */
	public static boolean IsDatalinkAvailable()
	{
		Context appContext = Global.g().getAppContext();

		if (null == appContext)
			return true;
		ConnectivityManager connectivityManager =  (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (connectivityManager == null)  
			return true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return true;
		
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
		for(int i = 0; i < info.length; ++i)
			if(info[i].isAvailable())
				return true;
		
		return false;
	}


	public static void pingRoute(String route)
	{	
		if(null != route)
		{
			// Setting the flag before posting lets a new probe report even after cancelRoute.
			// Probes run one at a time on the single thread, and each can block it for up to 30 s.
			mAllowRouteTest.set(true);
			mHandler.post(new RouteTestTask(route));
		}
	}

	private static class RouteTestTask implements Runnable
	{
		private String host;
		RouteTestTask(String host)
		{
			this.host = host;
		}
			
		@Override
		public void run()
		{
			Socket socket = null;
			try
			{
				SocketAddress socketAddress = new InetSocketAddress(host, 80);
				socket = new Socket();
				// 尝试建立TCP连接,30s超时
				socket.connect(socketAddress, 30 * 1000);
	
				// connect either succeeds or throws, so a false result comes from the catch. The
				// flag is read after the connect, so cancelling suppresses the report but not the
				// wait.
				if(mAllowRouteTest.get())
					onPingResult(socket.isConnected());
				
				socket.close();
			}
			catch (Exception e)
			{
				if(mAllowRouteTest.get())
					onPingResult(false);
			}
		}
	}
	private static AtomicBoolean mAllowRouteTest = new AtomicBoolean(true);	//不允许则抛弃当前消息

	public static void cancelRoute()
	{
		mAllowRouteTest.set(false);
		// Drops queued tasks that have not started; one that is already running is silenced only
		// through the flag.
		mHandler.removeCallbacksAndMessages(null);
	}

	public static String GetWifiSSID()
	{
		// Returns the literal "NULL" until a broadcast caches a WifiInfo.
		if (sWifiInfo == null)
			return "NULL";
		else
			return sWifiInfo.getSSID();
	}

	public static String GetWifiBSSID()
	{
		if (sWifiInfo == null)
			return "NULL";
		else
			return sWifiInfo.getBSSID();
	}

	private static native void onNetworkInfoChange(int p_Type,int p_carrierType);

	private static native void onPingResult(boolean suc);
}
