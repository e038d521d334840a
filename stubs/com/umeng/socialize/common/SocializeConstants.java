/*
 * Stand-in for the share SDK's SocializeConstants: the app key the game sets.
 */
package com.umeng.socialize.common;

public class SocializeConstants {
	public static String APPKEY;
}
