/*
 * Schedules and shows local notifications from up to 35 slots stored in default SharedPreferences
 * as two newline-separated lists of texts and epoch-millisecond times. setTodayPush cancels every
 * slot alarm, then uses setAlarmTime to schedule the slots due later today in GMT+8 under three
 * slot rules, and finally arms a daily reset alarm via resetPush. Each alarm broadcasts the given
 * action with the text and its request code; PushReceiver turns it into a notification via
 * doNotification, and the reset broadcast reruns setTodayPush.
 */
package air.ane.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PushNotification {
	
	public static final String EXTRA_PUSH_CONTENT = "push_content";
	public static final String EXTRA_PUSH_CODE = "push_code";
	public static final String PUSH_SERVICE_ACTION = "com.midebex.honorofcup.pushservice";
	public static final String PUSH_SERVICE_ACTION_RESET = "com.midebex.honorofcup.pushservice_reset";

	/**
	 * Request code of the daily reset alarm, kept apart from the slot codes ALARM_ID_START to
	 * ALARM_ID_START+34.
	 */
	public static final int ALARM_REPEAT_CODE = 999999998;
	
	//默认Alarm起始ID
	public static final int ALARM_ID_START = 99999999;
	
	//数据特征
	public static final String PUSH_DATA_LIST = "com.ane.notification.pushDataList";
	public static final String TIME_DATA = "com.ane.notification.timeData";
	/**
	 * Preference key holding the day key on which the slot-34 notification last fired;
	 * PushReceiver writes it.
	 */
	public static final String SPLUS_DATE = "splus_date";
	public static void setTodayPush(Context context, String action) {
		deleteAlarm(context,action);
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		String todayKey;
		// The day key uses the zero-based Calendar.MONTH; it is only compared with keys built the
		// same way, here and in PushReceiver.
		todayKey = cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH);
		final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
		String push_data = pm.getString(PUSH_DATA_LIST, "");
		String push_times = pm.getString(TIME_DATA, "");

		// A limit of -1 keeps trailing empty entries so indexes stay aligned with slot numbers;
		// empty times are skipped below, and datas is read at the same index as times.
		String[] datas = push_data.split("\n", -1);
		String[] times = push_times.split("\n", -1);
		for(int i = 0; i < times.length; i++){
			Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			Log.i("ANE","setTodayPush time ++++++++++++++ " + times[i]);
			if(!times[i].equals("")){
				date.setTimeInMillis(Long.parseLong(times[i]));
			}
		}
		Calendar temp = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

		//#1 TIGETY
		for(int i = 0; i <= 30 && i < times.length; i++){
			if(!times[i].equals("")){
				temp.setTimeInMillis(Long.parseLong(times[i]));
				String key = temp.get(Calendar.YEAR)+"-"+temp.get(Calendar.MONTH)+"-"+temp.get(Calendar.DAY_OF_MONTH);
				if(todayKey.equals(key) && temp.getTimeInMillis() > today.getTimeInMillis()){
					//今天
					int code = (i < 30) ? ALARM_ID_START : ALARM_ID_START + i;
					setAlarmTime(context,action, temp.getTimeInMillis(),datas[i],code);
				}
			}
		}

		//#2 FORNOW
		for(int i = 31; i <= 33 && i < times.length; i++){
			if(!times[i].equals("")){
				temp.setTimeInMillis(Long.parseLong(times[i]));
				String key = temp.get(Calendar.YEAR)+"-"+temp.get(Calendar.MONTH)+"-"+temp.get(Calendar.DAY_OF_MONTH);
				int code = ALARM_ID_START + i;
				if(todayKey.equals(key) && temp.getTimeInMillis() > today.getTimeInMillis()){
					setAlarmTime(context,action, temp.getTimeInMillis(),datas[i],code);
				}else if(!todayKey.equals(key) && temp.getTimeInMillis() < today.getTimeInMillis()){
					// 过去的时间移到今天的同一时刻
					temp.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
					if(temp.getTimeInMillis() >= today.getTimeInMillis()){
						setAlarmTime(context,action, temp.getTimeInMillis(),datas[i],code);
					}
				}
			}
		}
		
		//#3 S+
		if(times.length > 34 && times[34] != null && !times[34].equals("")){
			temp.setTimeInMillis(Long.parseLong(times[34]));
			   if(today.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && !pm.getString(SPLUS_DATE, "none").equals(todayKey)){
				int code = ALARM_ID_START + 34;
				temp.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
				setAlarmTime(context,action, temp.getTimeInMillis(),datas[34],code);
			}
		}
		resetPush(context);
		
	}
	
	/**
	 * Arms a repeating wakeup broadcast of the reset action at 9:00 GMT+8 tomorrow, then daily,
	 * keeping the current seconds and milliseconds. Day+1 relies on Calendar leniency to roll
	 * over, e.g. 31 January becomes 1 February.
	 */
	public static void resetPush(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(PUSH_SERVICE_ACTION_RESET);
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REPEAT_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 0);
		am.cancel(sender);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}
	
	/**
	 * notiID serves as both the PendingIntent request code and the EXTRA_PUSH_CODE extra;
	 * FLAG_CANCEL_CURRENT replaces any pending alarm with the same action and code.
	 */
	public static void setAlarmTime(Context context,String action, long timeInMillis, String content, int notiID){  
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_PUSH_CONTENT, content);
		intent.putExtra(EXTRA_PUSH_CODE, notiID);
		PendingIntent sender = PendingIntent.getBroadcast(context, notiID, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
		am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);  
	}
	
	public static void deleteAlarm(Context context, String action){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
		Intent intent = new Intent(action);
		// Covers codes ALARM_ID_START to ALARM_ID_START+34, every code setTodayPush uses;
		// PendingIntent matching ignores extras, so a bare intent with the same action matches.
		int pushNum = 35;
		for(int i = 0; i < pushNum; i++){
			PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_ID_START + i, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
			am.cancel(sender);
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	public static void doNotification(Context context, int notificationID,String content)  
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		String packageName = context.getPackageName();
		// Resources are looked up by name in the host package: the icon drawable, the notify
		// layout and its descText view.
		int icon =  context.getResources().getIdentifier("icon", "drawable", packageName);
		int layoutID =  context.getResources().getIdentifier("notify", "layout", packageName);
		int descTextID =  context.getResources().getIdentifier("descText", "id", packageName);
		CharSequence tickerText = content;
		long when = System.currentTimeMillis();

		Notification n = new Notification();
		n.icon = icon;
		n.tickerText = tickerText;
		n.when = when;
		RemoteViews firstView = new RemoteViews(packageName,layoutID);
		n.contentView = firstView;
		n.contentView.setTextViewText(descTextID, content);
		
		// From API 16 it adds an expanded view from big_layout with the text and the current time
		// as "kk:mm", a 24-hour clock running 01 to 24.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			int bigLayoutID =  context.getResources().getIdentifier("big_layout", "layout", packageName);
			int bigDescTextID =  context.getResources().getIdentifier("descText1", "id", packageName);
			int timeTextID =  context.getResources().getIdentifier("timeText1", "id", packageName);
			
			Date d = new Date(System.currentTimeMillis());
			CharSequence time = DateFormat.format("kk:mm", d);

	        RemoteViews bigView = new RemoteViews(packageName,bigLayoutID);
	        bigView.setTextViewText(bigDescTextID,content);
	        bigView.setTextViewText(timeTextID,time);
	        n.bigContentView = bigView;

		}
		
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		n.defaults |= Notification.DEFAULT_LIGHTS;
		// Sound, vibration and lights use the system defaults, and the notification is removed
		// when tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// 启动的activity
		Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);  
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping opens the app's launch activity; request code 0 with flags 0 makes every
		// notification share one content PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		n.contentIntent = contentIntent;
		mNotificationManager.notify(notificationID, n);
		 
	}
}
