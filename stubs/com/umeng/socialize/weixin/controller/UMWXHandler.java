/*
 * Stand-in for the share SDK's WeChat handler, registered with the app id that the WeChat platform
 * knows the game by.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private final String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
		super(5703);
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public void addToSocialSDK() {
		super.addToSocialSDK();
		Log.i("UMWXHandler", "WeChat handler added, appId=" + appId + ", toCircle=" + toCircle);
	}
}
