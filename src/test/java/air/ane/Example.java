package air.ane;

import static org.robolectric.Shadows.shadowOf;

import air.ane.utils.LogcatHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.adobe.air.ExtensionHost;
import com.adobe.air.RuntimeActivity;
import com.adobe.fre.FREObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: the AIR runtime's part and no more. It loads the extension from its descriptor, then calls
 * the functions that the input file names, one a line (a name and its arguments as a JSON array), and
 * prints what the game would see: status events, return values, toasts and dialogs.
 * Run: mvn -q test -Dtest=Example [-Dexample.input=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private ActivityController<RuntimeActivity> runtime;
	private int eventsShown;
	private int toastsShown;
	private int dialogsShown;

	@Test
	public void run() throws Exception {
		// Code that checks the external storage state finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		runtime = Robolectric.buildActivity(RuntimeActivity.class).setup();
		ExtensionHost host = new ExtensionHost(new File("src/main/extension.xml"));
		System.out.println("loaded src/main/extension.xml: " + host.getContext().getClass().getName());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("example.input", "example/sample.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			int space = line.indexOf(' ');
			// With no space, the whole line is the name and there are no arguments. E.g. pay
			// ["order-1",60] calls pay with a string and an int.
			JSONArray json = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
			FREObject[] args = new FREObject[json.length()];
			for (int i = 0; i < args.length; i++) {
				Object value = json.get(i);
				// Integers and booleans keep their type; everything else, decimals and long
				// numbers too, is passed as its string.
				args[i] = value instanceof Integer ? FREObject.newObject((Integer) value)
						: value instanceof Boolean ? FREObject.newObject((Boolean) value)
						: FREObject.newObject(String.valueOf(value));
			}
			FREObject result = host.call(space < 0 ? line : line.substring(0, space), args);
			if (result != null) {
				System.out.println("  returned " + result);
			}
			settle(host.getContext().getStatusEvents());
		}
		host.dispose();
		// the app's process ends here, and its log copy with it
		LogcatHelper.getInstance().stop();
	}

	/** Runs the main looper, as the device would, until no event came for 1.5 s (15 s at most); prints what came of it. */
	private void settle(List<String> events) throws Exception {
		// -1 makes the first pass always count as news, which starts the quiet time.
		int seen = -1;
		long quietSince = 0;
		// Milliseconds from nanoTime, which does not jump with the wall clock.
		for (long start = System.nanoTime() / 1000000, now = start; now < start + 15000; now = System.nanoTime() / 1000000) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each pass also runs any activity started for a result, so init's video completes.
			finishStartedActivity();
			if (events.size() != seen) {
				seen = events.size();
				quietSince = now;
			} else if (now - quietSince > 1500) {
				break;
			}
			Thread.sleep(50);
		}
		// The counters carry over between lines, so each line prints only what it added.
		for (; eventsShown < events.size(); eventsShown++) {
			System.out.println("  event " + events.get(eventsShown));
		}
		// Only the latest toast is printed, even if the line showed several.
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog dialog = dialogs.get(dialogsShown);
			StringBuilder text = new StringBuilder("  dialog ");
			// Other dialogs print without text.
			if (dialog instanceof AlertDialog) {
				text.append(shadowOf((AlertDialog) dialog).getTitle()).append(" ")
						.append(shadowOf((AlertDialog) dialog).getMessage());
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					// Only the buttons the dialog shows are listed.
					if (button != null && button.getVisibility() == View.VISIBLE) {
						text.append(" [").append(button.getText()).append("]");
					}
				}
			}
			System.out.println(text);
		}
	}

	/** Runs an activity that the extension started for a result, and hands the result back when it ends. */
	private void finishStartedActivity() throws Exception {
		// One started activity per call; the next pass of settle takes any other.
		ShadowActivity.IntentForResult started = shadowOf(runtime.get()).getNextStartedActivityForResult();
		if (started == null) {
			return;
		}
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> child = Robolectric.buildActivity(type, started.intent).setup();
		System.out.println("  started " + type.getSimpleName());
		VideoView video = find(child.get().getWindow().getDecorView(), VideoView.class);
		if (video != null) {
			// the clip plays to its end
			shadowOf(video).getOnCompletionListener().onCompletion(null);
		}
		// A child that stays open is left running and hands back no result.
		if (child.get().isFinishing()) {
			Intent data = shadowOf(child.get()).getResultIntent();
			shadowOf(runtime.get()).receiveResult(started.intent, shadowOf(child.get()).getResultCode(), data);
			child.pause().stop().destroy();
			System.out.println("  finished " + type.getSimpleName());
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first; the first match wins.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
