/*
 * Installs an update by handing an apk to the system installer: either the downloaded file as it
 * is, or an apk rebuilt in native code from the installed apk and a downloaded patch. The
 * constructor keeps the context, package name, file path and update way, and install chooses the
 * path from that update way. For a patch, getApkPath finds the installed apk, restoreApk writes
 * the rebuilt file into a version-dependent directory, and that file then goes through the same
 * full_Install step as a full download.
 */
package com.jaltalio.MTSDK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.tencent.qgame.dir.TSDKFileProvider;

import java.io.File;
import java.util.List;

/*
 * Installs a downloaded update, either the full apk or
 * an apk restored from a patch in native code
 * */
public class InstallApk {
	
	private Context context; 	//current activity instance
	private String downloaded_file;
	/**
	 * Expected to be "patch" or "full"; any other value falls back to a full install, and it must
	 * not be null because install calls equals on it.
	 */
	private String update_way;
	private String packageName;
	private static String tag ="Install";  //tag for log
	
	public InstallApk(Context activityRef,String _packageName,String _downloaded_file,String _update_way){
		Log.i(tag,"InstallApk packageName:"+_packageName);
		Log.i(tag,"InstallApk file:"+_downloaded_file);
		Log.i(tag,"InstallApk updateWay:"+_update_way);
		context = activityRef;		
		downloaded_file = _downloaded_file;
		update_way = _update_way;
		packageName = _packageName;
	}
	
	/**
	 * True means the installer activity was started, not that installation finished; false means a
	 * needed file was missing or the restore failed.
	 */
	public boolean install(){
		
		boolean bRet = true;
		
		Log.i(tag,"install method :"+update_way);
		
		if(update_way.equals("patch")){
			
			bRet = patch_Install(downloaded_file,packageName);
			
		}else if(update_way.equals("full")){
			
			bRet = full_Install(downloaded_file);
			
		}else{
			
			bRet = full_Install(downloaded_file);
		}
		
		Log.i(tag,"install Ret :"+bRet);
		
		return bRet;
	}
	
	/**
	 * Starts the installer for the apk at file and returns at once; the user completes the
	 * install, so true only means the intent was sent.
	 */
	private boolean full_Install(String file){

		boolean bRet = false;
		
		File apkfile = new File(file);
		
		if (!apkfile.exists()) {
			
			Log.i(tag,"full_Install file:"+file+"is not exists.");
			
		}else{

			Log.i(tag,"full_Install file:"+file);

	        Intent intent = new Intent(Intent.ACTION_VIEW);

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        	// From 7.0 a file:// URI may not leave the app: the installer gets a FileProvider URI it may read
	        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        	// The authority is the app's package name plus ".TSDKFileProvider", so it has to
	        	// match the provider the app declares.
	        	intent.setDataAndType(TSDKFileProvider.getUriForFile(context, context.getPackageName() + ".TSDKFileProvider", apkfile), "application/vnd.android.package-archive");
	        } else {
	        	intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
	        }
	        
	        context.startActivity(intent);
	        
	        bRet = true;
	        
		}


		return bRet;
	}
	
	private boolean patch_Install(String file ,String packageName){
		
		boolean bRet = false;
                
		Log.i(tag,"patch_Install: start restore.");

		// When the package is not installed this is the empty path, which does not exist, so the
		// first check below logs the problem and the method returns false.
		String oldApkPath = getApkPath(packageName);
		
		File oldApkFile = new File(oldApkPath);
		
		File diffApkFile = new File(file);
        
		if (!oldApkFile.exists()) {
			
			Log.i(tag,"patch_Install oldApkFile isnot exist.");
			
		}else if(!diffApkFile.exists()) {
			
			Log.i(tag,"patch_Install diffApkFile isnot exist.");
			
		}else{

	        // From 7.0 the restored apk stays in the app's own cache, where no other app can replace it
	        // before it is installed; older installers read only a file path, so it goes to the SD card there
	        String newApkfilePath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getCacheDir().getPath() : getSDPath())+"/"+"HappyGameInstalls/";
	        
	        File newApkDir = new File(newApkfilePath);

	        if (!newApkDir.exists()) {
	        	
	        	Log.i(tag,"patch_Install newApkFilePath "+newApkfilePath+"dir maked");
	        	
	        	newApkDir.mkdirs();
	        }
	        
	        // The package name becomes the output file name, e.g. "com.example.game" gives
	        // ".../HappyGameInstalls/com.example.game", so each restore overwrites the previous
	        // one.
	        String newAPKFile = newApkfilePath + packageName;
	        
	        Log.i(tag,"patch_Install restore "+oldApkPath+" and "+file+" to "+newAPKFile);
	        
	        // Only a successful native restore leads on to installation; otherwise bRet stays
	        // false and no installer is started.
	        if(restoreApk(oldApkPath, newAPKFile, file)){
	        	
	        	bRet = full_Install(newAPKFile);
	        }
	        
	     

		}
        
		return bRet;
	}

	/**
	 * Scans every installed package for an exact name match and returns its sourceDir, the path of
	 * its apk, or "" when no package matches.
	 */
	private String getApkPath(String packageName){
		
		Log.i(tag,"getApkPath packageName :"+packageName);		

		String apkPath = "";
		
        PackageManager pm = context.getPackageManager();  
        List<PackageInfo> pinfo = pm.getInstalledPackages(0); 

        if(pinfo != null){  
            for(int i = 0; i < pinfo.size(); i ++){  
            	PackageInfo pi = pinfo.get(i);  
                String pn = pi.packageName;  
                if(pn != null && pn.equals(packageName)){  
                	
                	Log.i(tag,"getApkPath Package ["+packageName+"] is installed.");
                	
                    apkPath = pi.applicationInfo.sourceDir;  
                    break;  
                }  
            }  
        }  
        
        Log.i(tag,"getApkPath path :"+apkPath);      
        
        return apkPath;
	}
	
	/**
	 * Returns the external storage root when it is mounted, otherwise "", in which case
	 * patch_Install's directory becomes "/HappyGameInstalls/".
	 */
	private static String getSDPath(){
		
		Log.i(tag,"getApkPatch getSDPath");
		
		String sdPath = "";
		
		
		boolean bSdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sdcard是否存在
		
		if(bSdCardExist){   
			
			sdPath = Environment.getExternalStorageDirectory().toString();
			Log.i(tag,"getSDPath sdPath:"+sdPath);
		} 
		
		return sdPath;
		
	}
	
	
	/**
	 * Implemented in native code: it writes the rebuilt apk to newApkPath from the old apk and the
	 * patch, and patch_Install installs only when it returns true.
	 */
	public static native boolean restoreApk(String oldApkPath,String newApkPath,String patchPath);
	
	
}
