/*
 * Plays the raw resource named "start" full-screen and closes when playback ends or the view is
 * touched. finishVideo stops playback, returns RESULT_OK with extra "res" set to true and finishes
 * with a fade. onDestroy then reports "init_complete" through SDKExtension.callback, however the
 * activity ended.
 */
package air.ane.nativevideo;

import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class VideoActivity extends Activity {

	private VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建VideoView实例
		video = new VideoView(this);

		// Puts the video surface above the activity window so it is not hidden behind other
		// content.
		video.setZOrderOnTop(true);

		// 结束回调
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 关闭视频
					finishVideo();

					
			}

		});

		// 读取视频raw目录文件夹(视频必须添加到raw目录下面,与常规RES目录一致)
		String packageName = getPackageName();
		// getIdentifier returns 0 when no such resource exists, which gives a URI ending in 0.
		int videoID = getResources().getIdentifier("start", "raw", packageName);
		Uri uri = Uri.parse("android.resource://" + packageName + "/" + videoID);

		video.setVideoURI(uri);

		// 开始播放视频
		video.start();

		// 作为内容添加
		addContentView(video, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

		video.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Runs for each touch event delivered (down, move, up), so one gesture can call
				// finishVideo more than once.
				finishVideo();

				return false;
			}

		});

	}

	protected void finishVideo() {

		// 关闭视频
		video.stopPlayback();
		// 返回结果
		Intent it = new Intent();
		it.putExtra("res", true);
		setResult(RESULT_OK, it);
		// 关闭当前Activity
		finish();
		// 切换Activity
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SDKExtension.callback("init_complete");
		
	}

}
