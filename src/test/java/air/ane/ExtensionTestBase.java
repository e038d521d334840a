package air.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.adobe.air.ExtensionHost;
import com.adobe.air.RuntimeActivity;
import com.adobe.fre.FREObject;

import java.io.File;
import java.util.List;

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
	}

	/** Calls a function with ActionScript values (String, Integer or Boolean), then runs the main looper. */
	protected FREObject call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i])
					: FREObject.newObject((String) args[i]);
		}
		FREObject result = host.call(name, objects);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	protected List<String> events() {
		return host.getContext().getStatusEvents();
	}

	/** Taps a button of the latest dialog. */
	protected static void tap(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
