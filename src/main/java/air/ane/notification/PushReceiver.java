/*
 * Handles both scheduled broadcasts: the push action shows a notification, and any other action,
 * such as the daily reset, reschedules today's alarms through setTodayPush.
 */
package air.ane.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

public class PushReceiver extends BroadcastReceiver{
    @Override  
    public void onReceive(Context context, Intent intent) {  
		if(PushNotification.PUSH_SERVICE_ACTION.equals(intent.getAction())){
			int code = intent.getIntExtra(PushNotification.EXTRA_PUSH_CODE, -1);
			// For slot 34 it records today's key in SPLUS_DATE, so setTodayPush will not schedule
			// that slot again on the same day.
			if(code == PushNotification.ALARM_ID_START + 34){
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
				String todayKey;
				todayKey = cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH);
				final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
				pm.edit().putString(PushNotification.SPLUS_DATE, todayKey).commit();
				
			}
			// A random ID below 10,000,000 makes separate pushes usually appear as separate
			// notifications instead of replacing one another.
			PushNotification.doNotification(context, (int) (Math.random()*10000000), intent.getStringExtra(PushNotification.EXTRA_PUSH_CONTENT));  
		}else {
			PushNotification.setTodayPush(context, PushNotification.PUSH_SERVICE_ACTION);
		}
    }  

}
