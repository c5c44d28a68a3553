/*
 * A singleton broadcast receiver that tells native code which directories to use and whether
 * external storage is available. On construction it registers for media broadcasts through the
 * application context from Global. It then pushes the SD path and state, followed by the cache,
 * writable and app paths. Later, a mount broadcast re-pushes the SD path and reports storage as
 * on, while every other registered media action reports it as off. The first call to g() builds
 * the instance, so Global's context must already be set for registration and the internal paths to
 * take effect.
 */
package com.tencent.qgame.dir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.tencent.qgame.apn.Global;

import java.io.File;

public class QGDir extends BroadcastReceiver {
	private static QGDir instance = null;
	private static Object lock = new Object();

	private QGDir() {
		registerSDMonitor();
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Log.d("QGDir","sdPath="+Environment.getExternalStorageDirectory().toString()+"/");
			// getSdpath also creates the HappyGame folder, and the trailing "/" hands native code
			// a directory-style path.
			setSDPath(getSdpath()+"/");
            notifySDState(true);
		} else {
            notifySDState(false);
        }
		
		setMediaPath();
	}
	
	static String getSdpath(){
		String sdpath = Environment.getExternalStorageDirectory().getPath()+"/HappyGame";
		File file = new File(sdpath);
		if(!file.exists()){
			file.mkdir();
		}
		return sdpath;
	}
	
	private void setMediaPath() {
		// Without a context, none of the cache, writable or app paths are sent.
		if (Global.g().getAppContext() == null)
			return;

		String str = Global.g().getAppContext().getCacheDir().getAbsolutePath() + "/";
		Log.d("QGDir", "cachePath=" + str);

		setCachePath(str);

		str = Global.g().getAppContext().getFilesDir().getAbsolutePath() + "/";
		Log.d("QGDir", "filesPath=" + str);

		setWritablePath(str);
		// The writable path and the app path both receive the same files directory.
		setAppPath(str);
	}

	private void registerSDMonitor() {
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);//文件有坏块
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);//不能挂起
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);//无外部存储器
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry a file: URI, so without this scheme the filter would match none
		// of them.
		iFilter.addDataScheme("file");//存储广播带有挂载点的file:路径
		try {
			// A null context throws here, and the catch swallows it, leaving storage changes
			// unmonitored.
			Global.g().getAppContext().registerReceiver(this, iFilter);
		} catch (Exception e) {
		}
	}
	
	public static QGDir g() {
		if (instance == null) {
			synchronized (lock) {
				// The check is repeated inside the lock so that two threads racing on the first
				// call create only one instance.
				if (instance == null)
					instance = new QGDir();
			}
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())){

			setSDPath(getSdpath()+"/");
            notifySDState(true);
        }
		else{
            // Any action other than mounted, such as eject or shared, reports storage as off.
            notifySDState(false);
        }
	}
	
	private static native void setCachePath(String path);
	private static native void setWritablePath(String path); 
	private static native void setSDPath(String path);
	private static native void setAppPath(String path);
	private static native void notifySDState(boolean on);
}
