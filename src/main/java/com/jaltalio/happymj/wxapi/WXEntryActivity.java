/*
 * Exposes the Tencent MSDK WeChat entry activity under this app's package, inheriting all behavior
 * unchanged.
 */
package com.jaltalio.happymj.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {}
