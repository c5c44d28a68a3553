/*
 * Singleton that drives a quick login through the WtloginHelper SDK and reports the result to
 * native code. Init must run first: it sets the activity, helper, listener and app id that every
 * later step uses. BeginQuickLogin starts the login activity for REQ_QLOGIN. Its result comes into
 * QuickLoginEnd, which asks the SDK for a ticket. The listener's callback then reads the ticket
 * and the numeric uin and passes them to the native LoginSuccess. Each failure path ends in the
 * native LoginFailed.
 */
package com.elriren.apollo.adapters.wtlogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.RSACrypt;
import oicq.wlogin_sdk.tools.util;

public class WTLoginHelperAdapter 
{
	public static int TYPE_REQ_ID = 2;
	public static int TYPE_REQ_QQ = 0;
	public static int TYPE_REQ_MOBILE = 1;
	public static int TYPE_REQ_EMAIL = 3;

	/**
	 * Passed as the sig map to GetStWithPasswd in QuickLoginEnd.
	 */
	public static int mMainSigMap = 283328;
	
	private static WTLoginHelperAdapter m_instance;
	/**
	 * Request code for startActivityForResult; QuickLoginEnd acts only on this value.
	 */
	public final int REQ_QLOGIN = 256;
	public final int REQ_VCODE = 2;
	String m_UIN = "";// 用户id
    /**
     * Filled from a Ticket's _sig, and m_STKey from its _sig_key, just before LoginSuccess is
     * called with them.
     */
    public byte[] m_ST;// 第三方门票
    public byte[] m_STKey;
    
    private RSACrypt mRsa;
    
    private Activity mActivity = null;
    private int mAppid = 0;
    private int mOpenid = 0;
    
    /**
     * Double-checked lazy creation under the class lock, so concurrent first calls create one
     * instance.
     */
    public static WTLoginHelperAdapter GetInstance()
    {
    	if(null == m_instance)
    	{
    		synchronized(WTLoginHelperAdapter.class)
    		{
    			if (m_instance == null)
    			{
    				m_instance = new WTLoginHelperAdapter();
    			}
    		}
    	}
    	return m_instance;
    }
	               
    private WtloginHelper mLoginHelper = null;    // sdk提供的 登录帮助类
    
    /**
     * Keeps an existing helper but registers the listener on it again. The app id must be a
     * decimal integer string, or Integer.parseInt throws NumberFormatException. It returns true
     * whenever it finishes without throwing.
     */
    public boolean Init(Activity activity, String appid)
	{
    	mActivity = activity;
		if(mLoginHelper == null)
			mLoginHelper = new WtloginHelper(mActivity);
		mLoginHelper.SetListener(mWtloginListener);
		
		mRsa = new RSACrypt(mActivity);
		
		mAppid = Integer.parseInt(appid);
		
		return true;
	}
    
    /**
	 * 快速登陆的返回值交给TLOGIN
	 * 
	 * @param req
	 * @param resp
	 */
	public void QuickLoginEnd(int req, int resp, Intent data) {
		Log.e("TAG_CZ","QuickLoginEnd");

		// Only REQ_QLOGIN is handled, and resp is ignored. A null intent, an unresolved sig or an
		// exception ends the login with LoginFailed.
		switch (req) {
		case REQ_QLOGIN:
			Log.e("TAG_CZ","REQ_QLOGIN");

			try {
				if (data == null) {
					util.LOGI("用户异常返回");
					LoginFailed();
				} else {
					WUserSigInfo userSig = mLoginHelper
							.ResolveQloginIntent(data);
					if (userSig == null) {
						util.LOGI("快速登录失败");
						LoginFailed();
					} else {
						String userAccount = userSig.uin;

						/* 列如：我们在这里向第三方申请门票签名 */
						Log.e("TAG_CZ","GetStWithPasswd");
						// The result arrives later through mWtloginListener.OnGetStWithPasswd. The
						// password is empty because the quick-login userSig is passed in its
						// place.
						mLoginHelper.GetStWithPasswd(userAccount, mAppid, 1L, mMainSigMap,
								"", userSig);
					}
				}
			} catch (Exception e) {
				util.printException(e);
				LoginFailed();
			}

			break;
		}
	}
	

	/**
	 * errMsg must be non-null; its title, message and other info are only logged, then the failure
	 * is reported to native code.
	 */
	public void OnLoginFailed(ErrMsg errMsg)
	{
		String title = errMsg.getTitle();					//title为文字提示内容的titile
        String message = errMsg.getMessage();	//message为文字提示内容
        String otherinfo = errMsg.getOtherinfo();	//otherInfo为需要用来拉起操作界面的信息 
        
        Log.e("Apollo","title:" + title);
        Log.e("Apollo","message:" + message);
        Log.e("Apollo", "url:" + otherinfo);
        
        LoginFailed();
        
	}

	public int getAppid() {
		return mAppid;
	}

	public void setAppid(int mAppid) {
		this.mAppid = mAppid;
	}

	public int getOpenid() {
		return mOpenid;
	}

	public void setOpenid(int mOpenid) {
		this.mOpenid = mOpenid;
	}

	public void BeginQuickLogin()
    {
    	Log.i("TAG_CZ","mAppid:"+mAppid);
    	// A null intent, or a failure to start the activity, reports LoginFailed straight away.
    	Intent data = mLoginHelper.PrepareQloginIntent(mAppid, 1L, "1");
		
   		boolean ret = (data != null);

   		if (!ret)
   		{
   			LoginFailed();
   			return;
   		}
   		try
		{
   			// WTLoginPlugin.OnActivityResult passes the result back to QuickLoginEnd.
   			mActivity.startActivityForResult(data, REQ_QLOGIN);
		}
		catch (Exception ex)
		{
			LoginFailed();
		}
    }
    
    /**
     * Static entry point; it needs Init to have run on the singleton, since it uses mLoginHelper
     * and mActivity.
     */
    public static void StartQuickLogin()
    {
    	Log.i("Apollo","StartQuickLogin");
    	WTLoginHelperAdapter.GetInstance().BeginQuickLogin();
    }
    
    /**
     * Implemented in native code; these two are the only way results leave this class.
     */
    private native void LoginSuccess(byte[] st, byte[] stKey, String uin);
	private native void LoginFailed();

    /**
     * Reads the ticket from the sig stored locally for this uin and app id, and the numeric uin
     * from GetBasicUserInfo.
     */
    private void OnLoginSuccess(String uin, WUserSigInfo userSig)
	{		
    	Log.e("TAG_CZ","OnLoginSuccess");
    			
		Ticket localTicket = WtloginHelper.GetUserSigInfoTicket(mLoginHelper.GetLocalSig(uin,mAppid), 128);
		    
		m_ST = localTicket._sig;
		m_STKey = localTicket._sig_key;
		
		WloginSimpleInfo info = new WloginSimpleInfo();
		mLoginHelper.GetBasicUserInfo(uin, info);
		
		m_UIN = String.valueOf(info._uin);
		util.LOGI("create_time:" + localTicket._create_time
				+ " expire_time:" + localTicket._expire_time + "UIN:" + m_UIN);
				    
		/* 回调门票 */
		LoginSuccess(m_ST, m_STKey, m_UIN); 
	}
    
    /**
     * Both callbacks handle result 0 the same way: read the local ticket for uin and subalgo,
     * store its sig and key, look up the numeric uin, and call LoginSuccess.
     */
    private WtloginListener mWtloginListener = new WtloginListener()
	{
    	@Override
    	public void OnGetStWithoutPasswd(String uin, long subalgo, long dstAppid, int sigMap,
				long subDstAppid, WUserSigInfo userSig, int result, ErrMsg errMsg)
		{
    		Log.e("TAG_CZ","OnGetStWithoutPasswd");
			if (result == 0)
			{
				Ticket lsKey = mLoginHelper.GetLocalTicket(uin, subalgo, 128);
				
				m_ST = lsKey._sig;
				m_STKey = lsKey._sig_key;
				
				WloginSimpleInfo info = new WloginSimpleInfo();
				mLoginHelper.GetBasicUserInfo(uin, info);
				
				m_UIN = String.valueOf(info._uin);
				util.LOGI("create_time:" + lsKey._create_time
						+ " expire_time:" + lsKey._expire_time);
								
				/* 回调门票 */
				LoginSuccess(m_ST, m_STKey, m_UIN); 
			}
			else
			{
				// Any nonzero result here is reported as a failure.
				OnLoginFailed(errMsg);
			}
			
		}
    	
    	@Override
		public void OnGetStWithPasswd(String uin, long subalgo, int sigMap, long subAppid,
				String passwd, WUserSigInfo userSig, int result, ErrMsg errMsg)
		{
    		Log.e("TAG_CZ","OnGetStWithPasswd");
			if (result == 0) // 有缓存门票,本地登录，返回门票
			{
				Ticket lsKey = mLoginHelper.GetLocalTicket(uin, subalgo, 128);
				
				m_ST = lsKey._sig;
				m_STKey = lsKey._sig_key;
				
				WloginSimpleInfo info = new WloginSimpleInfo();
				mLoginHelper.GetBasicUserInfo(uin, info);
				
				m_UIN = String.valueOf(info._uin);
				util.LOGI("create_time:" + lsKey._create_time
						+ " expire_time:" + lsKey._expire_time);
								
				/* 回调门票 */
				LoginSuccess(m_ST, m_STKey, m_UIN); 
			}
			else if (result != 2 && result != 160) // 结果码2和160不作处理
			{
				// Codes 2 and 160 fall through with no callback, so native code hears neither
				// success nor failure for them.
				OnLoginFailed(errMsg);
			}
		}

    		
    };
}
