/*
 * Drives the UC channel's extension functions through the loaded host and checks what the game
 * would see: status events, toasts, dialogs, log lines and views. Helpers take the start video
 * that init launches for a result, build it from its intent, and hand its result back to the
 * runtime activity. The tests read init_complete only after that. The UC SDK's calls are checked
 * through its log lines under the UCGameSDK tag.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.nativevideo.VideoActivity;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.ucsdk.InitUCSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

import com.adobe.fre.FREFunction;
import com.umeng.socialize.common.SocializeConstants;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChannelJobsTest extends ExtensionTestBase {
	private ShadowActivity.IntentForResult started;

	/** Calls init and runs the start video that it starts for a result, up to the video's creation. */
	private ActivityController<VideoActivity> initAndStartVideo() throws Exception {
		call("init");
		// The shadow keeps init's request for a result, so the test can build the activity from
		// its intent and answer it later.
		started = shadowOf(runtime.get()).getNextStartedActivityForResult();
		assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(SDKData.VIDEO_ACTIVITY_REQUEST_CODE, started.requestCode);
		// setup runs create, start and resume, so the video view exists when the caller looks for
		// it.
		return Robolectric.buildActivity(VideoActivity.class, started.intent).setup();
	}

	private void returnFromVideo(ActivityController<VideoActivity> video) {
		assertTrue(video.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video.get()).getResultCode());
		// The video must have finished itself with RESULT_OK. Its result intent is then delivered
		// to the runtime activity, as a device would deliver it.
		shadowOf(runtime.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(video.get()).getResultIntent());
		video.pause().stop().destroy();
	}

	private static VideoView videoView(ActivityController<VideoActivity> video) {
		ViewGroup content = video.get().findViewById(android.R.id.content);
		// The video view is taken to be the last child added to the content frame.
		return (VideoView) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void initReadsTheAppAndPlaysTheStartVideoThenChecksForUpdates() throws Exception {
		// With needCallUpdate set, the test expects the update check's progress dialog once the
		// video has returned.
		SDKContext.needCallUpdate = true;
		ActivityController<VideoActivity> video = initAndStartVideo();

		assertEquals("air.ane.sdkbase", SDKData.packageName);
		assertEquals("icon", runtime.get().getResources().getResourceEntryName(SDKData.appIconID));
		assertEquals("示例游戏", runtime.get().getString(SDKData.appNameID));
		assertEquals("wx0123456789abcdef", SDKData.WECHAT_APPKEY);
		assertEquals("0123456789abcdef01234567", SocializeConstants.APPKEY);
		assertTrue(logged("UCGameSDK", "initSDK cpId=51032, gameId=542519, serverId=3451"));
		assertTrue(shadowOf(videoView(video)).getVideoURIString().startsWith("android.resource://air.ane.sdkbase/"));

		// Ends the clip through its completion listener, as if it had played to the end.
		shadowOf(videoView(video)).getOnCompletionListener().onCompletion(null);
		returnFromVideo(video);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		assertEquals("正在检查更新…", shadowOf((ProgressDialog) dialog).getMessage());
		assertEquals(Collections.singletonList("ANE init_complete"), events());
	}

	@Test
	public void aTouchEndsTheStartVideo() throws Exception {
		ActivityController<VideoActivity> video = initAndStartVideo();
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) ends the video; no UP event is sent.
		videoView(video).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		returnFromVideo(video);
		assertTrue(events().contains("ANE init_complete"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFailedInitShowsAToast() throws Exception {
		Map<String, FREFunction> functions = host.getContext().getFunctions();
		InitUCSDK init = (InitUCSDK) functions.get(SDKContext.FN_INIT);
		// InitUCSDK is called directly with no arguments. Its private initResultListener is then
		// read by reflection so the test can report failure code -100.
		init.call(host.getContext(), null);
		Field listener = InitUCSDK.class.getDeclaredField("initResultListener");
		listener.setAccessible(true);
		((UCCallbackListener<String>) listener.get(init)).callback(-100, "init failed");
		assertEquals("UCSDK 初始化失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSendsTheSessionOfTheSDK() throws Exception {
		call("init");
		call("login");
		assertTrue(events().get(0).startsWith("ANE login_success{|}"));
		// The login event carries the user as JSON after the {|} separator.
		JSONObject user = new JSONObject(events().get(0).substring("ANE login_success{|}".length()));
		assertEquals("UCUser", user.getString("userID"));
		assertNotNull(UCGameSDK.defaultSDK().getSid());
		assertEquals(UCGameSDK.defaultSDK().getSid(), user.getString("sessionID"));
		assertEquals("UC用户", user.getString("username"));
	}

	@Test
	public void loginBeforeInitIsLoggedAndFails() throws Exception {
		call("login");
		assertTrue(logged("ANE", "UCSDK没有初始化就进行登录调用"));
		// Login without init gives only the log message and a single login_fail event.
		assertEquals(Arrays.asList("ANE login_fail"), events());
	}

	@Test
	public void logoutSendsLogout() throws Exception {
		call("init");
		call("login");
		call("logout");
		assertEquals("ANE logout", events().get(events().size() - 1));
		// After logout, the SDK's session id is null.
		assertNull(UCGameSDK.defaultSDK().getSid());
	}

	@Test
	public void payChargesATenthOfTheAmountAndReportsTheResult() throws Exception {
		call("init");
		// Worked number: 60 is charged as 6.0, a tenth. The SDK is unpaid by default, so this
		// first call ends in pay_fail with the order id.
		call("pay", "order-1", 60);
		assertTrue(logged("UCGameSDK", "pay amount=6.0, transactionNumCP=order-1"));
		assertEquals(Arrays.asList("ANE pay_fail{|}order-1"), events());

		UCGameSDK.defaultSDK().setPaidForTest(true);
		// The paid switch is turned off again in finally, even if the call throws.
		try {
			call("pay", "order-2", 60);
		} finally {
			UCGameSDK.defaultSDK().setPaidForTest(false);
		}
		assertEquals("ANE pay_success{|}order-2", events().get(1));
	}

	@Test
	public void payBeforeInitFails() throws Exception {
		// Paying before init gives one pay_fail carrying the order id.
		call("pay", "order-3", 10);
		assertEquals(Arrays.asList("ANE pay_fail{|}order-3"), events());
	}

	@Test
	public void exitLeavesOnlyWhenThePlayerChoosesTo() throws Exception {
		// The negative button closes the exit dialog with no event; only the positive one sends
		// exit_game.
		call("exit");
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(events().isEmpty());

		call("exit");
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("ANE exit_game"), events());
	}

	@Test
	public void toolBarShowsTheFloatButton() throws Exception {
		call("init");
		call("tool_bar");
		// The float button is the last view added to the runtime activity's content frame, and it
		// shows the text UC.
		ViewGroup content = runtime.get().findViewById(android.R.id.content);
		View button = content.getChildAt(content.getChildCount() - 1);
		assertTrue(button instanceof Button);
		assertEquals("UC", ((Button) button).getText().toString());
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void setDataStopsAtAMissingKeyAndReportsTheRole() throws Exception {
		// All six keys are present, so the role reaches the SDK with teamID as roleId, teamName as
		// roleName, level as roleLevel, serverID as zoneId and serverName as zoneName.
		call("set_data", "{\"teamName\":\"Lions\",\"teamID\":\"7\",\"level\":\"12\",\"serverID\":\"3\","
				+ "\"serverName\":\"S3\",\"channelID\":\"uc\"}");
		assertTrue(logged("UCGameSDK", "submitExtendData loginGameRole {\"roleId\":\"7\",\"roleName\":\"Lions\","
				+ "\"roleLevel\":\"12\",\"zoneId\":\"3\",\"zoneName\":\"S3\"}"));

		// level is missing after teamID. teamName and teamID change, but level, serverID and
		// channel keep the first call's values. serverID stays 3 although 4 is sent, so reading
		// stops at the first missing key.
		call("set_data", "{\"teamName\":\"Tigers\",\"teamID\":\"8\",\"serverID\":\"4\"}");
		assertEquals("Tigers", SDKData.teamName);
		assertEquals("8", SDKData.teamID);
		assertEquals("12", SDKData.level);
		assertEquals("3", SDKData.serverID);
		assertEquals("uc", SDKData.CHANNEL);
	}
}
