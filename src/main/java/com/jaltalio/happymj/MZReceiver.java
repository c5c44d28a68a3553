/*
 * Receives callbacks from the push SDK by subclassing its message receiver; the SDK calls each
 * handler when a message, registration result, push switch status or subscription result arrives.
 * Every handler body is empty, so each event is accepted and dropped and no state is kept between
 * calls.
 */
package com.jaltalio.happymj;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MZReceiver extends MzPushMessageReceiver {
	/**
	 * 接受通知消息
	 * @param context
	 * @param message
	 */
	@Override
	public void onMessage(Context context, String message) {
		
	}
	
	/**
	 * Takes the push id from registration, but the id is neither stored nor passed on here.
	 */
	public void onRegister(Context context, String pushid) {
		
		
	}
	
	public void onUnRegister(Context context, boolean success) {
		
		
	}
	
	public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
		
		
	}
	
	@Override
	public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
		
		
	}

	@Override
	public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
		
		
	}
	/**
	 * 接受通知栏订阅status状态
	 * @param context
	 * @param status
	 */
	@Override
	public void onSubTagsStatus(Context context, SubTagsStatus status) {
		
	}

	/**
	 * 接受通知推送别名状态
	 * @param context
	 * @param status
	 */
	@Override
	public void onSubAliasStatus(Context context, SubAliasStatus status) {
		
	}

	
}
