/*
 * Tests "call_update", which compares the manifest's versionCode 1002003 with minVersion and
 * maxVersion. Below the minimum a dialog forces the update; between the two the player may put it
 * off. When no app update is offered, the call ends in an "ANE update_complete{|}" event, followed
 * by a cached hot-update file name when one matches targetMD5. "Update now" downloads the APK from
 * an HttpFixture through UpdateApkService into MOSDATA/apk, shows a ProgressDialog and
 * notification 987654321, and offers a retry after a failed or short download. Each test starts
 * its own HttpFixture and runs init first, and stops the server afterwards.
 */
package air.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.functions.UpdateFunction;
import air.ane.update.UpdateApkService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends ExtensionTestBase {
	/** The manifest's versionCode, 1.2.3. */
	private static final int VERSION = 1002003;
	/**
	 * Shown as 1.3.0: the dialogs read a code as major × 1,000,000 + minor × 1000 + patch, so
	 * 1002003 is 1.2.3.
	 */
	private static final int SERVER_VERSION = 1003000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final byte[] apk = new byte[50000];
	private HttpFixture http;

	@Before
	public void startServerAndInit() throws Exception {
		// A fixed seed gives the same 50,000 APK bytes on every run.
		new Random(1).nextBytes(apk);
		http = new HttpFixture();
		call("init");
	}

	@After
	public void stopServer() {
		http.stop();
	}

	private void callUpdate(int minVersion, int maxVersion, int hotVersion, String targetMD5) throws Exception {
		// The downloads still succeed with spaces around downloadUrl, so the URL is used trimmed.
		// messageTxt prefixes the progress text ("下载中 0%"), and channelID "uc" goes into the APK's
		// file name.
		call("call_update", new JSONObject().put("minVersion", minVersion).put("maxVersion", maxVersion)
				.put("downloadUrl", " " + http.url("/app.apk") + " ").put("messageTxt", "下载中 ")
				.put("channelID", "uc").put("targetMD5", targetMD5).put("hotVersion", hotVersion)
				.put("patchUrl", http.url("/patch/")).toString());
	}

	private void callUpdateBetween() throws Exception {
		// The current version lies between min (one below) and max, so the put-off dialog appears.
		callUpdate(VERSION - 1, SERVER_VERSION, 0, "");
	}

	/** Taps "update now" of the update dialog, with external storage mounted; returns the progress dialog. */
	private ProgressDialog updateNow() throws Exception {
		// Mounted storage is needed for the download; without it only a toast appears (see the
		// last test).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		callUpdateBetween();
		tap(AlertDialog.BUTTON_POSITIVE);
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private File apkFile() {
		// The file is named from channelID and maxVersion: MOS_uc_1003000.apk.
		return new File(Environment.getExternalStorageDirectory(), "MOSDATA/apk/MOS_uc_" + SERVER_VERSION + ".apk");
	}

	private Notification downloadNotification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(987654321);
	}

	private String text(Notification notification, String id) {
		return ((TextView) notification.contentView.apply(app, null)
				.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()))).getText().toString();
	}

	@Test
	public void updateNowDownloadsTheApkAndInstallsIt() throws Exception {
		// a first run: no MOSDATA folder yet
		Files.walk(new File(Environment.getExternalStorageDirectory(), "MOSDATA").toPath())
				.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		http.serve("/app.apk", 200, apk);
		ProgressDialog progress = updateNow();
		Button install = progress.getButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(progress.isShowing());
		assertFalse(install.isEnabled());
		// The fixture delays every answer by 200 ms, so the notification still shows 0% here.
		assertEquals("下载中 0%", text(downloadNotification(), "tv_progress"));

		// The install button is enabled only once the download has finished.
		waitFor(install::isEnabled);
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
		assertEquals("下载完成", shadowOf(progress).getMessage().toString());
		// The download notification is removed on completion.
		assertEquals(null, downloadNotification());

		install.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(runtime.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apkFile()), view.getData());
		// Installing starts an ACTION_VIEW for the APK file's URI with the package-archive MIME
		// type.
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void aNewerGameGoesOnWithoutHotUpdate() throws Exception {
		SDKContext.needCallUpdate = true;
		// With needCallUpdate set, the video activity's result shows SDKContext.progressDialog
		// until the update check ends.
		shadowOf(runtime.get()).callOnActivityResult(SDKData.VIDEO_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);
		assertTrue(SDKContext.progressDialog.isShowing());
		File cached = new File(runtime.get().getCacheDir(), "old.swf");
		Files.write(cached.toPath(), apk);

		// maxVersion is below the current version, so the game is newer than the server's. The
		// call ends with an empty file name, and the cached old.swf is deleted despite the
		// hotVersion and MD5.
		callUpdate(VERSION - 2, VERSION - 1, 1, md5(apk));
		assertFalse(SDKContext.progressDialog.isShowing());
		assertEquals("ANE update_complete{|}", events().get(0));
		assertFalse(cached.exists());
	}

	@Test
	public void updateDataWithoutAKeyGoesOnWithTheShippedGame() throws Exception {
		SDKContext.needCallUpdate = true;
		shadowOf(runtime.get()).callOnActivityResult(SDKData.VIDEO_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null);
		// No downloadUrl or targetMD5: the event carries no file name, and the progress dialog
		// closes.
		call("call_update", new JSONObject().put("minVersion", VERSION).put("maxVersion", VERSION).toString());
		assertFalse(SDKContext.progressDialog.isShowing());
		assertEquals(Arrays.asList("ANE update_complete{|}"), events());
	}

	@Test
	public void theSameVersionGoesOnToTheHotUpdate() throws Exception {
		String md5 = md5(apk);
		// The cached file is named by its MD5, matching targetMD5.
		Files.write(new File(runtime.get().getCacheDir(), md5 + ".swf").toPath(), apk);
		callUpdate(VERSION - 1, VERSION, 1, md5);
		assertEquals("ANE update_complete{|}" + md5 + ".swf", events().get(events().size() - 1));
		// The match is used as is: the event names the cached file and nothing is fetched from
		// patchUrl.
		assertEquals(0, http.requests("/patch/"));
	}

	@Test
	public void belowTheMinimumTheUpdateIsForced() throws Exception {
		callUpdate(VERSION + 1, VERSION + 2, 0, "");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("需要更新", shadowOf(dialog).getTitle().toString());
		// VERSION + 2 = 1002005, shown as 1.2.5.
		assertEquals("当前版本：1.2.3\t最新版本：1.2.5", shadowOf(dialog).getMessage().toString());
		assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// A forced update cannot be dismissed with the back key.
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void betweenTheUpdateMayBePutOff() throws Exception {
		callUpdateBetween();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("当前版本：1.2.3\t最新版本：1.3.0", shadowOf(dialog).getMessage().toString());
		assertEquals("暂不更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(events().contains("ANE update_complete{|}"));
	}

	@Test
	public void aFailedDownloadIsRetriedFromItsNotification() throws Exception {
		// An empty body is served with length -1, so the 404 answer carries no body.
		http.serve("/app.apk", 404, new byte[0]);
		updateNow();
		waitFor(() -> "网络错误，错误码：404".equals(ShadowToast.getTextOfLatestToast()));
		Notification notification = downloadNotification();
		assertEquals("下载失败，点击重试", text(notification, "tv_progress"));

		http.serve("/app.apk", 200, apk);
		// Robolectric records started services without running them, so the test builds
		// UpdateApkService with the captured intent and starts it itself.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateApkService.class, start).create().startCommand(0, 1);
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));

		ServiceConnection connection = UpdateFunction.serviceConn;
		runtime.pause().stop().destroy();
		// Destroying the activity unbinds the update service's connection.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
	}

	@Test
	public void aShortDownloadAsksToDownloadAgain() throws Exception {
		// The fixture declares 50,000 bytes but sends 1000, so the server drops the connection and
		// the download ends short.
		http.serve("/app.apk", 200, Arrays.copyOf(apk, 1000), apk.length);
		ProgressDialog progress = updateNow();
		// The retry prompt replaces the progress dialog as the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != progress);
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络异常，下载未完成", shadowOf(retry).getMessage().toString());

		http.serve("/app.apk", 200, apk);
		tap(AlertDialog.BUTTON_POSITIVE);
		// The retry downloads into the same progress dialog, whose install button enables on
		// completion.
		waitFor(progress.getButton(AlertDialog.BUTTON_POSITIVE)::isEnabled);
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
	}

	@Test
	public void withoutExternalStorageThereIsNoDownload() throws Exception {
		// External storage is never set to mounted here, so "update now" only shows a toast and
		// binds no service.
		callUpdateBetween();
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals("未找到SD卡，无法下载更新", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
