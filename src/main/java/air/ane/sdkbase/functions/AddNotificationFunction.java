/*
 * Stores the push texts and their times, the call's first two string arguments, in the app's
 * default shared preferences, then asks PushNotification to set today's push with its service
 * action. Any failure, including a missing argument, is only logged, and the call returns null.
 */
package air.ane.sdkbase.functions;

import air.ane.notification.PushNotification;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 保存推送内容和时间，并设置今天的推送
 */
public class AddNotificationFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// 35 slots each, joined by "\n"; the times are in ms
			String pushData = args[0].getAsString();
			String timeData = args[1].getAsString();
			Activity activity = context.getActivity();
			// commit writes synchronously, so both values are saved before setTodayPush is called.
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString(PushNotification.PUSH_DATA_LIST, pushData)
					.putString(PushNotification.TIME_DATA, timeData).commit();
			PushNotification.setTodayPush(activity, PushNotification.PUSH_SERVICE_ACTION);
		} catch (Exception e) {
			Log.e("ANE", "AddNotificationFunction->" + e.toString());
		}
		return null;
	}
}
