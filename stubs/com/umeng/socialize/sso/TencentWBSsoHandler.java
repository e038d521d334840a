/*
 * Stand-in for the share SDK's TencentWBSsoHandler: the sign-in handler of Tencent Weibo.
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
	public TencentWBSsoHandler() {
		super(5702);
	}
}
