/*
 * Init function: it stores the calling context, fills SDKData through initData, then starts log
 * capture. SDKData.context must already be set, because initData reads the activity from it rather
 * than from this call's context.
 */
package air.ane.sdkbase.functions;

import air.ane.nativevideo.VideoActivity;
import air.ane.sdkbase.SDKData;
import air.ane.utils.LogcatHelper;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InitSDK implements FREFunction{
	protected FREContext context;
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		this.context=context;
		SDKData.initData();
		startLog();
		return null;
	}

	protected void startVideo() {
		// 播放视频
		Intent videoInent = new Intent(context.getActivity(),
				VideoActivity.class);
		// The result returns to SDKContext.onActivityResult under the shared request code, where
		// it may show the update-checking dialog.
		context.getActivity().startActivityForResult(videoInent,
				SDKData.VIDEO_ACTIVITY_REQUEST_CODE);
		context.getActivity().overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void startLog() {
		LogcatHelper logcatHelper = LogcatHelper.getInstance();
		LogcatHelper.init();
		logcatHelper.start();
		logcatHelper.setLogFileLock(true);
	}
	

	
}
