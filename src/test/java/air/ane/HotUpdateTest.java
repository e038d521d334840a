/*
 * Tests the hot update of the game's swf against a local HTTP fixture. The fixture serves a
 * jbsdiff patch from the shipped Main.swf to a new swf, at a path built from the hot version and
 * Main.swf's MD5, and call_update is sent with the update JSON. The tests follow the update
 * through its update_step_event events, dialogs, toasts and the files in the app's cache folder.
 * Meanwhile they keep draining the main looper while the download runs on other threads.
 */
package air.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HotUpdateTest extends ExtensionTestBase {
	private static final int VERSION = 1002003;
	private static final int HOT_VERSION = 7;

	private HttpFixture http;
	private byte[] mainSwf;
	private String patchPath;

	@Before
	public void startServerAndInit() throws Exception {
		http = new HttpFixture();
		mainSwf = Files.readAllBytes(Paths.get("src/main/assets/Main.swf"));
		// Example: hot version 7 gives /patch/7_ followed by Main.swf's 32 hex digits.
		patchPath = "/patch/" + HOT_VERSION + "_" + md5(mainSwf);
		call("init");
	}

	@After
	public void stopServer() {
		http.stop();
	}

	private byte[] newSwf(int size) {
		byte[] swf = Arrays.copyOf(mainSwf, size);
		// Every byte is overwritten with random data seeded by the size, so newSwf(5000) returns
		// the same bytes each time and tests can compute its MD5 twice.
		new Random(size).nextBytes(swf);
		return swf;
	}

	/** Serves the patch from Main.swf to newSwf. */
	private void servePatch(byte[] newSwf) throws Exception {
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(mainSwf, newSwf, patch);
		http.serve(patchPath, 200, patch.toByteArray());
	}

	private void callUpdate(int hotVersion, String targetMD5) throws Exception {
		// The version 1002003 is both bounds. patchUrl is the /patch/ folder, and the requests
		// counted at patchPath show the app adding the version and MD5 name to it.
		call("call_update", new JSONObject().put("minVersion", VERSION).put("maxVersion", VERSION)
				.put("downloadUrl", http.url("/app.apk")).put("messageTxt", "").put("channelID", "uc")
				.put("targetMD5", targetMD5).put("hotVersion", hotVersion).put("patchUrl", http.url("/patch/")).toString());
	}

	/** The update steps sent so far, as "step text progress". */
	private List<String> steps() {
		List<String> steps = new ArrayList<String>();
		for (String event : events()) {
			if (event.startsWith("ANE update_step_event{|}")) {
				try {
					// Each step's JSON is reduced to "step text progress", for example "1 等待确认下载
					// 90".
					JSONObject step = new JSONObject(event.substring("ANE update_step_event{|}".length()));
					steps.add(step.getInt("step") + " " + step.getString("text") + " " + step.getInt("progress"));
				} catch (JSONException e) {
					throw new AssertionError(e);
				}
			}
		}
		return steps;
	}

	private boolean sent(String event) {
		return events().contains(event);
	}

	private File cached(String name) {
		return new File(runtime.get().getCacheDir(), name);
	}

	@Test
	public void thePatchTurnsTheShippedSwfIntoTheNewOne() throws Exception {
		byte[] swf = newSwf(5000);
		String md5 = md5(swf);
		servePatch(swf);
		callUpdate(HOT_VERSION, md5);
		// The complete event names the cached swf by the MD5 of its content.
		waitFor(() -> sent("ANE update_complete{|}" + md5 + ".swf"));

		assertArrayEquals(swf, Files.readAllBytes(cached(md5 + ".swf").toPath()));
		// The downloaded patch file is gone once the swf has been built.
		assertFalse(cached("patch.diff").exists());
		List<String> steps = steps();
		assertEquals(Arrays.asList("-1 正在检查资源版本 10", "-1 正在准备更新 25", "1 等待确认下载 90"), steps.subList(0, 3));
		assertEquals(Arrays.asList("3 正在安装更新 10", "4 更新完成 100"), steps.subList(steps.size() - 2, steps.size()));
	}

	@Test
	public void withoutAHotVersionTheCacheIsCleared() throws Exception {
		Files.write(cached("old.swf").toPath(), mainSwf);
		Files.write(cached("patch.diff").toPath(), mainSwf);
		// Hot version 0 with an empty target: update_complete comes first with an empty name, and
		// both cached files are deleted.
		callUpdate(0, "");
		assertEquals(Arrays.asList("ANE update_complete{|}", "-1 正在清理缓存 100"),
				Arrays.asList(events().get(0), steps().get(0)));
		assertFalse(cached("old.swf").exists());
		assertFalse(cached("patch.diff").exists());
	}

	@Test
	public void aCachedSwfThatCannotBeReadResetsTheCache() throws Exception {
		byte[] swf = newSwf(5000);
		servePatch(swf);
		// A directory sits where a cached swf would be and cannot be read as a file; the update
		// reports a reset step and still completes.
		assertTrue(cached("old.swf").mkdir());
		callUpdate(HOT_VERSION, md5(swf));
		waitFor(() -> sent("ANE update_complete{|}" + md5(swf) + ".swf"));
		assertTrue(steps().contains("-10 缓存文件有误，正在重置 1"));
	}

	@Test
	public void aMissingPatchResetsTheCacheTwiceThenAsksForAManualUpdate() throws Exception {
		callUpdate(HOT_VERSION, md5(newSwf(5000)));
		// No patch is served, so each attempt fails: three requests for the patch with two reset
		// steps between them, then the step asking for a manual download.
		waitFor(() -> steps().contains("-10 更新失败，请手动下载最新版本 1"));
		assertEquals(3, http.requests(patchPath));
		assertEquals(2, steps().stream().filter("-10 缓存文件有误，正在重置 1"::equals).count());
	}

	@Test
	public void aServerErrorOffersToTryAgain() throws Exception {
		byte[] swf = newSwf(5000);
		// A 500 gives a step with the code and a retry dialog. After the patch is served, tapping
		// the positive button completes the update.
		http.serve(patchPath, 500, new byte[0]);
		callUpdate(HOT_VERSION, md5(swf));
		waitFor(() -> steps().contains("-10 网络错误，错误码：500 1"));
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("更新失败，错误码：500", shadowOf(retry).getMessage().toString());

		servePatch(swf);
		tap(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> sent("ANE update_complete{|}" + md5(swf) + ".swf"));
	}

	@Test
	public void aResultOfAnotherMD5IsDeletedAndRetried() throws Exception {
		servePatch(newSwf(5000));
		// The patch builds the 5000-byte swf, but the target is the 6000-byte swf's MD5. The check
		// fails with code 4004, a toast and a retry dialog, and the mismatching file is deleted.
		callUpdate(HOT_VERSION, md5(newSwf(6000)));
		waitFor(() -> steps().contains("-10 网络错误，错误码：4004 1"));
		assertEquals("更新文件校验失败", ShadowToast.getTextOfLatestToast());
		assertEquals("更新失败，错误码：4004", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(cached(md5(newSwf(5000)) + ".swf").exists());
		assertFalse(sent("ANE update_complete{|}" + md5(newSwf(6000)) + ".swf"));

		// still no new swf after one, two and three seconds: the install is slow
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		List<String> steps = steps();
		// The last three steps are the slow-install messages at 25, 50 and 70 percent.
		assertEquals(Arrays.asList("3 正在安装更新，请稍候 25", "3 安装需要一些时间，请耐心等待 50", "3 安装即将完成，请不要退出游戏 70"),
				steps.subList(steps.size() - 3, steps.size()));
	}

	@Test
	public void aPatchOverOneMegabyteWaitsForTheStartButton() throws Exception {
		// Random data of 1200 × 1024 bytes gives a patch over one megabyte, which the prompt shows
		// as 1.2MB.
		byte[] swf = newSwf(1200 * 1024);
		servePatch(swf);
		callUpdate(HOT_VERSION, md5(swf));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "下载提示".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("需要下载更新包，大小：1.2MB"));
		Thread.sleep(1500);
		// Before the start button is tapped, patch.diff has length 0 after 1.5 s; File.length is
		// also 0 when the file does not exist.
		assertEquals(0, cached("patch.diff").length());

		tap(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> sent("ANE update_complete{|}" + md5(swf) + ".swf"));
	}
}
