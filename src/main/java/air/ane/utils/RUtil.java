package air.ane.utils;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKData;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The extension's R ids are not the ids of the app that packs it, so a string is looked up in the app
 * by the name of its R field.
 */
public class RUtil {
	private static final Map<Integer, String> stringNames = new HashMap<Integer, String>();
	private static Activity activity;

	/**
	 * Needs SDKData.context set. Maps each of the extension's string ids to its field name.
	 */
	public static void init() {
		activity = SDKData.context.getActivity();
		for (Field field : R.string.class.getFields()) {
			try {
				stringNames.put(field.getInt(null), field.getName());
			} catch (IllegalAccessException e) {
				Log.e("ANE", "RUtil->" + e.toString());
			}
		}
	}

	public static String getRString(int id) {
		// The same name, looked up among the app's own strings.
		int appID = activity.getResources().getIdentifier(stringNames.get(id), "string",
				activity.getPackageName());
		return activity.getString(appID);
	}
}
