/*
 * Checks that an APK file at a given path matches the running app by comparing the package name
 * read from the archive, and an MD5 digest of the first signing certificate, against the app's
 * own. The result is an int of bit flags where zero means both match, so a name mismatch and a
 * signature mismatch can be reported together. syncCheckApkFile runs the check on the caller's
 * thread. The async entry point runs it on a new thread and passes the result to native code
 * through OnApkCheckRet. The context and the path are fixed at construction.
 */
package com.tencent.qgame.dir;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkfileChecker {
	public static final int CHECK_APK_FILE_SUC = 0;
	public static final int CHECK_APK_FILE_ERR_ACTIVITY_NAME = 1;			// apk name is error.
	public static final int CHECK_APK_FILE_ERR_SIGNATURE = 1<<1;			// signature digest is error.
	public static final int CHECK_APK_FILE_ERR_NULL_PARAMS = 1<<2; 			// null params occur.
	public static final int CHECK_APK_FILE_ERR_FAILED_PARSE_APK = 1<<3;		// parse apk occur error.
	public static final int CHECK_APK_FILE_ERR_UNKNOWN = 1<<4; 				// unknown error.
	public static final int CHECK_APK_FILE_ERR_FILE_NOT_FOUND = 1<<5;		// apk file is not found.
	public static final int CHECK_APK_FILE_ERR_MERGE = 1<<6;				// merge apk diff file occur error.
	
	private Context mContext 	= null;
	private String mApkUrl 		= null;
	
	public ApkfileChecker(Context context, String url) {
		mContext = context;
		mApkUrl = url;
	}
	
	public void asynCheckApkFileValidity() {
		// The method returns silently here, so native code gets no callback at all when either
		// value is null.
		if ((mContext == null) || (mApkUrl == null)) {
			return;
		}

		new Thread(mRunnable).start();
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			int nRet = syncCheckApkFile();
			
			// 回调
			returnCheckResult(nRet);
		}				
	};
		
	public int syncCheckApkFile() {
		int nRet = CHECK_APK_FILE_SUC;
		try {
			PackageInfo appPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] appSign = appPackageInfo.signatures;
			String signatureOfApp = signatureDigest(appSign);
			Log.i("TSDK", signatureOfApp);
			
			// If the archive yields no certificates this is null, and signatureDigest then throws,
			// which the catch below turns into the unknown-error flag.
			Signature[] fileSign = getSignaturesFromApk(mApkUrl);
			String signatureOfFile = signatureDigest(fileSign);
			Log.i("TSDK", signatureOfFile);

			PackageInfo packageinfo = mContext.getPackageManager().getPackageArchiveInfo(mApkUrl,PackageManager.GET_ACTIVITIES);
			if (null == packageinfo) {
				Log.i("TSDK", "parse apk failed.");
				
				// This is assigned rather than OR'd, so a parse failure is reported alone as 8.
				nRet = CHECK_APK_FILE_ERR_FAILED_PARSE_APK;
			} else {
				if (!packageinfo.packageName.equals(mContext.getPackageName())) {
					// Flags accumulate, so a wrong package name plus a wrong signature gives 1 | 2
					// = 3.
					nRet |= CHECK_APK_FILE_ERR_ACTIVITY_NAME;
				}
				
				if (!signatureOfFile.equals(signatureOfApp)) {
					nRet |= CHECK_APK_FILE_ERR_SIGNATURE;
				}
				
				Log.i("TSDK", "check over.");
			}
		} catch (Exception e) {
			// Any exception adds bit 16 to whatever was set so far.
			nRet |= CHECK_APK_FILE_ERR_UNKNOWN;
			
			e.printStackTrace();
		}
				
		return nRet;
	}
	
	public void returnCheckResult(int result) {
		OnApkCheckRet(result);
	}
	
	// MD5 digest of the first signature only
	public String signatureDigest(Signature[] signatures) throws Exception  {
		// Only index 0 is read, so a null array throws NullPointerException and an empty one
		// throws ArrayIndexOutOfBoundsException.
		Signature signature = signatures[0];
		// A 16-byte MD5 becomes a 32-character upper-case hex string, so the digests are compared
		// as text.
		return toHexString(MessageDigest.getInstance("MD5").digest(signature.toByteArray()));
	}  	
	
	private Signature[] getSignaturesFromApk(String apkUrl) throws IOException {
		JarFile jarFile = new JarFile(apkUrl);

		Signature[] signs = null;
		try {
			// Certificates are taken only from the manifest entry.
			JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
			Certificate[] certs = loadCertificates(jarFile, jarEntry, new byte[8192]);

			if ((certs != null) && (certs.length > 0)) {
				final int N = certs.length;
				signs = new Signature[N];

				for (int i = 0; i < N; i++) {
					Signature sign = new Signature(certs[i].getEncoded());
					signs[i] = sign;
				}
			}
		} catch (Exception e) {
		}
		// This is reached after success or failure alike, because the catch above swallows every
		// Exception and leaves signs null.
		jarFile.close();
		
		return signs;       
	}
	
	// the entry must be read completely before its certificates are available
	private Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
			byte[] readBuffer) {
		try (InputStream is = jarFile.getInputStream(je)) {
			// The bytes are discarded, and the buffer only drives the stream to its end.
			while (is.read(readBuffer, 0, readBuffer.length) != -1) {
			}
			// getCertificates returns null for an unsigned entry.
			return je != null ? je.getCertificates() : null;
		} catch (IOException e) {
		}
		return null;
	}
	 
	private String toHexString(byte[] block) {
		StringBuilder builder = new StringBuilder();
		char[] HEXADECIMAL = { '0', '1', '2', '3', '4', '5', '6', '7', '8','9', 'A', 'B', 'C', 'D', 'E', 'F' };

		for (byte b : block) {
			// For example, byte 0xA5 (-91) gives high nibble 0xA and low nibble 5, which produce
			// "A5". The & 0x0F undoes sign extension.
			builder.append(HEXADECIMAL[(b >>> 4) & 0x0F]).append(HEXADECIMAL[b & 0x0F]);
		}

		return builder.toString();
	}
	 
	private static native void OnApkCheckRet(int ret);
}
