/*
 * Stand-in for the share SDK's configuration, one for the app: the platforms that may be shared to and
 * the registered sign-in (SSO) handlers, found by their request codes.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void removePlatform(SHARE_MEDIA... media) {
		platforms.removeAll(Arrays.asList(media));
	}

	/** Puts the given platforms first, in this order; removed ones stay removed. */
	public void setPlatformOrder(SHARE_MEDIA... media) {
		for (int i = media.length - 1; i >= 0; i--) {
			if (platforms.remove(media[i])) {
				platforms.add(0, media[i]);
			}
		}
	}

	public boolean hasPlatform(SHARE_MEDIA media) {
		return platforms.contains(media);
	}

	/** This stand-in keeps no listeners in the configuration, so there are none to clean. */
	public void cleanListeners() {
	}
}
