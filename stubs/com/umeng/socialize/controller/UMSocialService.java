/*
 * Stand-in for the share SDK's share service. It posts to no platform: postShare writes the share to
 * the device's log and answers 200 when a platform that is still offered was chosen, 40000 when none
 * was.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
	private final String descriptor;
	private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final Map<SHARE_MEDIA, String> appWebSites = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private String shareContent;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		appWebSites.put(platform, url);
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia.put(media.getTargetPlatform(), media);
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		int code = 40000;
		if (platform != null && getConfig().hasPlatform(platform)) {
			BaseShareContent media = shareMedia.get(platform);
			Log.i("UMSocialService", "share to " + platform + ": "
					+ (media != null ? media : "text=" + shareContent + ", image=" + shareImage)
					+ (appWebSites.containsKey(platform) ? ", appWebSite=" + appWebSites.get(platform) : ""));
			code = 200;
		}
		listener.onComplete(platform, code, new SocializeEntity(descriptor));
	}
}
