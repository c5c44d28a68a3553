/*
 * Returns the current MSDK login as a MsdkLoginBean read by reflection. For MSDK 2.9.1 or later it
 * copies MsdkReflectWrapper's LoginInfoWrapper; otherwise it reads the public fields of a
 * LoginInfo from MsdkApiForQmi. Failures are logged, and the bean is returned with whatever was
 * read.
 */
package com.tencent.msdk;

import android.text.TextUtils;

import com.tencent.component.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MSDKManager
{
	private static final MSDKManager instance = new MSDKManager();
	private static String TAG = "MSDKManager";
	
	public static MSDKManager getInstance()
	{
		return instance;
	}

	/**
	 * Inner, non-static class, so each instance needs an enclosing MSDKManager, which
	 * reqMsdkLoginInfo supplies. The defaults of -1 and empty strings mean no login data was read.
	 */
	public class MsdkLoginBean
	{
		public int msdkLoginType=-1;
		public String msdkAppID = "";
		public String msdkOpenID = "";
		public String msdkAcessToken = "";
		

		public final static int TYPE_WX = 1;
		public final static int TYPE_QQ = 2;

		public boolean validated()
		{
			// TextUtils.isEmpty treats null as empty, so a null app ID also fails. The wrapper
			// leaves the app ID null when the platform is neither 1 nor 2. The login type is not
			// checked.
			return !TextUtils.isEmpty(msdkAppID)&&
					!TextUtils.isEmpty(msdkOpenID)&&
					!TextUtils.isEmpty(msdkAcessToken);	
		}
		@Override
		public String toString()
		{
 			StringBuilder sb = new StringBuilder();
			sb.append("msdkLoginType:").append(msdkLoginType).append(",");
			sb.append("msdkAppID:").append(msdkAppID).append(",");
 			sb.append("msdkOpenID:").append(msdkOpenID).append(",");
 			sb.append("msdkAcessToken:").append(msdkAcessToken);
			return sb.toString();
		}
	}

	public MsdkLoginBean reqMsdkLoginInfo()
	{
		{
			MsdkLoginBean msdkLoginBean = new MsdkLoginBean();

			try {
				if(MsdkReflectWrapper.isMsdkVersionAbove291()){
					//大于等于2.9.1的版本
					MsdkReflectWrapper.LoginInfoWrapper loginInfoWrapper  = MsdkReflectWrapper.getLoginInfo();
					if(loginInfoWrapper != null){
						msdkLoginBean.msdkAcessToken= loginInfoWrapper.accessToken;
						msdkLoginBean.msdkAppID = loginInfoWrapper.appId;
						msdkLoginBean.msdkOpenID = loginInfoWrapper.openId;
						msdkLoginBean.msdkLoginType = loginInfoWrapper.platform;
					}

				}else {
					Class<?> msdkAPIForQmiClass = Class.forName("com.tencent.msdk.qmi.MsdkApiForQmi");

					Method method = msdkAPIForQmiClass.getMethod("getLoginInfo");
					// A null receiver needs getLoginInfo to be static. The fields below are read
					// in order, so a failure part way leaves the later fields at their defaults.
					Object loginInfoObj = method.invoke(null);

					Class<?> loginInfoClass = Class.forName("com.tencent.msdk.qmi.LoginInfo");

					Field appId = loginInfoClass.getField("appId");
					msdkLoginBean.msdkAppID = (String) appId.get(loginInfoObj);

					Field platform = loginInfoClass.getField("platform");
					msdkLoginBean.msdkLoginType = (int) (platform.get(loginInfoObj));

					Field openId = loginInfoClass.getField("openId");
					msdkLoginBean.msdkOpenID = (String) openId.get(loginInfoObj);

					Field accessToken = loginInfoClass.getField("accessToken");
					msdkLoginBean.msdkAcessToken = (String) accessToken.get(loginInfoObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "getLoginInfo fail : " + e.getMessage());
			}
			return msdkLoginBean;
		}

	}
}
