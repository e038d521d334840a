/*
 * Base for the extension tests. Before each test it sets up a fresh runtime activity and loads the
 * extension from src/main/extension.xml; after each test it disposes the host and stops the logcat
 * copy. Helpers call functions and then drain the main looper, so work posted there during a call
 * is done before assertions. Other helpers read status events, dialog buttons, log lines and MD5
 * digests.
 */
package air.ane;

import static org.robolectric.Shadows.shadowOf;

import air.ane.utils.LogcatHelper;

import android.app.AlertDialog;
import android.os.Looper;

import com.adobe.air.ExtensionHost;
import com.adobe.air.RuntimeActivity;
import com.adobe.fre.FREObject;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the runtime's activity and loads the extension from its descriptor, as the AIR runtime does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestBase {
	protected ActivityController<RuntimeActivity> runtime;
	protected ExtensionHost host;

	@Before
	public void loadExtension() throws Exception {
		runtime = Robolectric.buildActivity(RuntimeActivity.class).setup();
		host = new ExtensionHost(new File("src/main/extension.xml"));
	}

	@After
	public void disposeExtension() {
		host.dispose();
		// The log helper is one shared instance whose start does nothing while a reader exists, so
		// stopping it here keeps the next test's start from being skipped.
		LogcatHelper.getInstance().stop();
	}

	/** Runs the main looper until the condition holds, while other threads do their work; fails after 20 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms until a 20-second deadline measured with nanoTime. Each pass drains
		// the main looper first, because other threads may post their results there.
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Calls a function with ActionScript values (String, Integer or Boolean), then runs the main looper. */
	protected FREObject call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// An argument that is neither Integer nor Boolean is cast to String, so any other type
			// throws ClassCastException.
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i])
					: FREObject.newObject((String) args[i]);
		}
		FREObject result = host.call(name, objects);
		// Idling runs what the call posted to the main looper before the result is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	protected List<String> events() {
		return host.getContext().getStatusEvents();
	}

	/** Taps a button of the latest dialog. */
	protected static void tap(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs whatever the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String md5(byte[] data) {
		try {
			// Treats the digest as a positive BigInteger padded to 32 lowercase hex digits, so a
			// leading zero byte still yields 32 characters.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
	}

	protected static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// A match is any message under the tag that contains the text as a substring.
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
