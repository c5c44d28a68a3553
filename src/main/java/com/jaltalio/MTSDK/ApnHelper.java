/*
 * Reads and switches the device's mobile access point through the telephony carriers content
 * provider, and sorts the active network into one bit flag. The constructor stores the activity in
 * a static field and publishes itself through GetInstance, so it must run before any other method,
 * since each one uses that activity. setApnType maps a flag to an APN name, finds the matching row
 * of the current carrier and writes its id as the preferred APN. getApnType reads
 * ConnectivityManager and, for the "#777" prefix only, asks getApnProxy for the preferred APN's
 * proxy.
 */
package com.jaltalio.MTSDK;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class ApnHelper {
	public static final String APN_PROP_PROXY = "proxy";
	
	private static Activity mActivity = null;	//instance object for activity
	private static String TAG = "ApnHelper";	//tag for loggin
	private static GLSurfaceView sGLSurfaceView = null;
	private static Uri PREFERRED_APN_URI  = Uri.parse("content://telephony/carriers/preferapn");	//preferred APN URI
	private static Uri APN_URI = Uri.parse("content://telephony/carriers");	//all APNs URI
	/**
	 * Set by the constructor, so the last ApnHelper built wins; GetInstance returns null until one
	 * has been constructed.
	 */
	public static ApnHelper instance = null; //instance object for current class
	public static ApnHelper GetInstance()
	{
		return instance;
	}
	
	/**
	 * Each type is a distinct single bit, but the methods use exactly one at a time: a combined
	 * value such as APNTYPE_CMNET | APNTYPE_CMWAP (2 | 4 = 6) matches no case in setApnType and
	 * gives false.
	 */
	private static final int APNTYPE_UNKNOWN  = 0;
	private static final int APNTYPE_DEFAULT  = 1 << 0;
	private static final int APNTYPE_CMNET    = 1 << 1;
	private static final int APNTYPE_CMWAP    = 1 << 2;
	private static final int APNTYPE_WIFI     = 1 << 3;
	private static final int APNTYPE_UNINET   = 1 << 4;
	private static final int APNTYPE_UNIWAP   = 1 << 5;
	private static final int APNTYPE_NET      = 1 << 6;
	private static final int APNTYPE_WAP      = 1 << 7;
	private static final int APNTYPE_CTNET    = 1 << 8;
	private static final int APNTYPE_CTWAP    = 1 << 9;
	private static final int APNTYPE_CMWIFI   = 1 << 10;
	private static final int APNTYPE_UNIWIFI  = 1 << 11;
	private static final int APNTYPE_CTWIFI   = 1 << 12;
	private static final int APNTYPE_UNI3GNET = 1 << 13;
	private static final int APNTYPE_UNI3GWAP = 1 << 14;
	private static final int APNTYPE_HKWIFI	  = 1 << 15;
	
	
	public ApnHelper(Activity activity)
	{
		instance = this;
		mActivity = activity;	//set the activity from parameter
		
	}
	
	
	/**
	 * Only eight flags have a name here; UNKNOWN, DEFAULT, WIFI, NET, WAP and the WIFI variants
	 * leave apnName null and return false without touching the provider.
	 */
	public boolean setApnType(int apnType) {
		String apnName = null;
		switch (apnType) {
		case APNTYPE_CMNET:
			apnName = "cmnet";
			break;
		case APNTYPE_CMWAP:
			apnName = "cmwap";
			break;
		case APNTYPE_UNINET:
			apnName = "uninet";
			break;
		case APNTYPE_UNIWAP:
			apnName = "uniwap";
			break;
		case APNTYPE_CTNET:
			apnName = "ctnet";
			break;
		case APNTYPE_CTWAP:
			apnName = "ctwap";
			break;
		case APNTYPE_UNI3GNET:
			apnName = "3gnet";
			break;
		case APNTYPE_UNI3GWAP:
			apnName = "3gwap";
			break;
		}
		if (apnName != null) {
			Cursor c = null;
			try {
				ContentResolver cr = mActivity.getContentResolver();
				// Matches only rows of the current carrier whose apn column equals the name; with
				// several matches, the _id of the first row is used.
				c = cr.query(APN_URI, null, " apn = ? and current = 1", new String[] { apnName.toLowerCase() }, null);
				String apnId = null;
				if (c != null && c.moveToFirst()) {
					apnId = c.getString(c.getColumnIndex("_id"));
				}
				if (c != null) {
					c.close();
				}
				if (apnId != null) {
					ContentValues values = new ContentValues();
					values.put("apn_id", apnId);
					// Writing apn_id to the preferapn URI selects that row as preferred. The
					// result is true only if at least one row was updated, so no matching row,
					// zero updates or an SQLException all give false.
					int count = cr.update(PREFERRED_APN_URI, values, null, null);
					if (count > 0) {
						return true;
					}
				}
			} catch (SQLException e) {
				Log.v("HLMJ", "ApnHelper::setApnType SQLExcetion!");
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Returns the proxy column of the first preferred-APN row, or null when the query yields no
	 * rows.
	 */
	public String getApnProxy() {
		ContentResolver cr        = mActivity.getContentResolver();
		Cursor cursor      = cr.query(PREFERRED_APN_URI, null, null, null, null);
		String proxy = null;
		// On an empty cursor, moveToFirst leaves it after the last row, which the next check
		// detects.
		cursor.moveToFirst();

		if( !cursor.isAfterLast() ) {
			//get the prefer apn proxy
			proxy = cursor.getString(cursor.getColumnIndex(APN_PROP_PROXY));
		}
		cursor.close();
		return proxy;
	}
	
	
	
	/**
	 * Returns APNTYPE_UNKNOWN when there is no active network, when it is not CONNECTED, when its
	 * extra info matches no prefix, or when any exception is thrown.
	 */
	public int getApnType() {
		int apn = APNTYPE_UNKNOWN;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)(mActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				Log.v("HLMJ", "getApnType::getApnType Networkinfo is null");
				return apn;
			}
			if (activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {
				Log.v("HLMJ", "getApnType::getApnType not NetworkInfo.State.CONNECTED: " + activeNetInfo.getState().toString());
				return apn;
			} else {
				Log.v("HLMJ", "getApnType::getApnType Networkinfo state is " + activeNetInfo.getState().toString());
				String typeName = activeNetInfo.getTypeName();
				Log.v("HLMJ", "getApnType::getApnType Networkinfo typeName is:" + typeName);
				// The type name is compared case-insensitively, so "wifi" and "WIFI" both give
				// APNTYPE_WIFI before the extra info is read.
				if (typeName.toUpperCase().equals("WIFI")) {
					apn = APNTYPE_WIFI;
					return apn;
				} else {
					// Prefixes are tested top to bottom and the first match wins. For example,
					// "3gwap.x" gives APNTYPE_UNI3GWAP, and "epc.tmobile.com" is also counted as
					// CMNET.
					String name = activeNetInfo.getExtraInfo().toLowerCase();
					if (name.startsWith("cmwap")) {
						apn = APNTYPE_CMWAP;
					} else if (name.startsWith("cmnet") || name.startsWith("epc.tmobile.com")) {
						apn = APNTYPE_CMNET;
					} else if (name.startsWith("uniwap")) {
						apn = APNTYPE_UNIWAP;
					} else if (name.startsWith("uninet")) {
						apn = APNTYPE_UNINET;
					} else if (name.startsWith("wap")) {
						apn = APNTYPE_WAP;
					} else if (name.startsWith("net")) {
						apn = APNTYPE_NET;
					} else if (name.startsWith("#777")) {
						// The "#777" name alone does not pick between the two types, so a
						// non-empty proxy on the preferred APN gives CTWAP, and a null or empty
						// proxy gives CTNET.
						String proxy = getApnProxy();
						apn = (proxy != null && proxy.length() > 0) ? APNTYPE_CTWAP : APNTYPE_CTNET;
					} else if (name.startsWith("ctwap")) {
						apn = APNTYPE_CTWAP;
					} else if (name.startsWith("ctnet")) {
						apn = APNTYPE_CTNET;
					} else if (name.startsWith("3gwap")) {
						apn = APNTYPE_UNI3GWAP;
					} else if (name.startsWith("3gnet")) {
						apn = APNTYPE_UNI3GNET;
					}
				}
			}
			
		} catch (Exception e) {
			Log.v("HLMJ", "getApnType::Exception is:" + e);
		}
		return apn;
	}

    /**
     * Declared for native code; nothing in this class calls it.
     */
    public native void ChangeNetworkInfo(int flag);
	
}
