/*
 * Stand-in for the share SDK's SinaSsoHandler: the sign-in handler of Sina Weibo.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(5701);
	}
}
