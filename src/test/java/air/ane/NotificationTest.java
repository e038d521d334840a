/*
 * Tests the alarm-based notifications of the extension through Robolectric's AlarmManager and
 * NotificationManager shadows. add_notification takes 35 newline-joined contents and 35 time
 * slots. It schedules an alarm with request code ALARM_ID_START + slot for each time due later
 * today, plus a daily reset alarm (ALARM_REPEAT_CODE) at 9:00 tomorrow. Firing a slot's alarm
 * shows its notification. Firing the reset alarm reschedules the day from the TIME_DATA
 * preference. Slot 34 is a weekly one for Wednesdays that records its day in SPLUS_DATE so it is
 * not scheduled again that day.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import air.ane.notification.PushNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.adobe.air.RuntimeActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends ExtensionTestBase {
	/**
	 * All day, hour and weekday checks use GMT+08:00, so the expected 9:00 reset and "today" are
	 * judged in that zone.
	 */
	private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+08:00");
	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;
	private static final int START = PushNotification.ALARM_ID_START;

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Taken once per test instance. The zone does not change the epoch millis, only later field
	 * reads.
	 */
	private final long now = Calendar.getInstance(CHINA).getTimeInMillis();

	/** Contents "msg0".."msg34"; the times given, the other slots empty. */
	private void addNotifications(Map<Integer, Long> times) throws Exception {
		String[] contents = new String[35];
		String[] slots = new String[35];
		for (int i = 0; i < 35; i++) {
			contents[i] = "msg" + i;
			// A slot without a time becomes an empty line; a time is epoch millis in decimal.
			slots[i] = times.containsKey(i) ? String.valueOf(times.get(i)) : "";
		}
		// Line i of the contents pairs with line i of the times, so slot 30's content is "msg30".
		call("add_notification", String.join("\n", contents), String.join("\n", slots));
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Trigger time by request code, of the alarms whose PendingIntent still stands. */
	private Map<Integer, Long> scheduled() {
		Map<Integer, Long> codes = new TreeMap<Integer, Long>();
		for (ScheduledAlarm alarm : alarms()) {
			// Canceled PendingIntents are skipped, so an alarm replaced or canceled by later
			// scheduling drops out. The TreeMap keeps request codes in ascending order for the
			// keySet comparisons below.
			if (!shadowOf(alarm.operation).isCanceled()) {
				codes.put(shadowOf(alarm.operation).getRequestCode(), alarm.triggerAtTime);
			}
		}
		return codes;
	}

	private static boolean wednesday() {
		return Calendar.getInstance(CHINA).get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
	}

	private void fire(int requestCode) throws Exception {
		for (ScheduledAlarm alarm : alarms()) {
			if (!shadowOf(alarm.operation).isCanceled() && shadowOf(alarm.operation).getRequestCode() == requestCode) {
				// Sending delivers the alarm's intent. Idling the main looper then runs the
				// receiver before the caller's assertions.
				alarm.operation.send();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addNotificationSchedulesTodaysAlarmsAndTheDailyReset() throws Exception {
		long later = now + MINUTE;
		Map<Integer, Long> times = new TreeMap<Integer, Long>();
		times.put(0, later);
		times.put(30, later + 1000);
		// A time 40 days back keeps its clock time but is moved to today, so slot 31 is expected
		// at "later".
		times.put(31, later - 40 * DAY); // an earlier month: moved to today
		times.put(32, now - MINUTE); // already past
		times.put(33, later + DAY); // another day
		times.put(34, later - 40 * DAY); // the weekly one, Wednesdays only, at today's date
		addNotifications(times);

		Map<Integer, Long> scheduled = scheduled();
		// Taking the reset alarm out leaves only slot alarms to compare. If there is no reset
		// alarm, unboxing null fails the test here.
		long reset = scheduled.remove(PushNotification.ALARM_REPEAT_CODE);
		Map<Integer, Long> expected = new TreeMap<Integer, Long>();
		expected.put(START, later);
		expected.put(START + 30, later + 1000);
		expected.put(START + 31, later);
		// Slot 34 is only scheduled when today in GMT+08:00 is a Wednesday. Slots 32 (past) and 33
		// (tomorrow) are never expected.
		if (wednesday()) {
			expected.put(START + 34, later);
		}
		assertEquals(expected, scheduled);

		Calendar tomorrow = Calendar.getInstance(CHINA);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar resetAt = Calendar.getInstance(CHINA);
		resetAt.setTimeInMillis(reset);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), resetAt.get(Calendar.DAY_OF_YEAR));
		assertEquals(9, resetAt.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, resetAt.get(Calendar.MINUTE));
		for (ScheduledAlarm alarm : alarms()) {
			// Only the reset alarm repeats, every DAY (86,400,000 ms); every slot alarm has
			// interval 0.
			assertEquals(alarm.triggerAtTime == reset ? DAY : 0, alarm.interval);
		}
	}

	@Test
	public void aShortListSchedulesWhatItHolds() throws Exception {
		call("add_notification", "msg0", String.valueOf(now + MINUTE));
		// A one-line list fills only slot 0, so besides the reset alarm only START is scheduled.
		assertEquals(Arrays.asList(START, PushNotification.ALARM_REPEAT_CODE), Arrays.asList(scheduled().keySet().toArray()));
	}

	@Test
	public void aDueAlarmShowsItsNotification() throws Exception {
		addNotifications(Map.of(30, now + MINUTE));
		fire(START + 30);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		assertEquals(app.getResources().getIdentifier("icon", "drawable", app.getPackageName()), notification.icon);
		// Applying the RemoteViews inflates real views so the text set in descText can be read
		// back.
		View content = notification.contentView.apply(app, null);
		assertEquals("msg30", ((TextView) content.findViewById(app.getResources()
				.getIdentifier("descText", "id", app.getPackageName()))).getText().toString());
		View big = notification.bigContentView.apply(app, null);
		assertEquals("msg30", ((TextView) big.findViewById(app.getResources()
				.getIdentifier("descText1", "id", app.getPackageName()))).getText().toString());
		Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RuntimeActivity.class.getName(), launch.getComponent().getClassName());
		// Only these two flags are checked; the launch intent may carry others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				launch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Test
	public void theResetAlarmSchedulesTheDayFromTheStoredData() throws Exception {
		addNotifications(Map.of(0, now + MINUTE));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PushNotification.TIME_DATA,
				String.join("", Collections.nCopies(30, "\n")) + (now + 2 * MINUTE) + "\n\n\n\n").commit();
		fire(PushNotification.ALARM_REPEAT_CODE);
		// Slot 0, scheduled by add_notification, is gone: the reset rebuilds the day from
		// TIME_DATA alone.
		assertEquals(Arrays.asList(START + 30, PushNotification.ALARM_REPEAT_CODE),
				Arrays.asList(scheduled().keySet().toArray()));
		assertEquals(now + 2 * MINUTE, (long) scheduled().get(START + 30));
	}

	@Test
	public void theWeeklyAlarmMarksTheDayAndIsNotScheduledAgainThatDay() throws Exception {
		Map<Integer, Long> times = Map.of(34, now + MINUTE);
		addNotifications(times);
		assertEquals(wednesday(), scheduled().containsKey(START + 34));

		// Schedules slot 34 directly, whatever the weekday, so the test can fire it on any day.
		PushNotification.setAlarmTime(app, PushNotification.PUSH_SERVICE_ACTION, now + MINUTE, "msg34", START + 34);
		fire(START + 34);
		Calendar today = Calendar.getInstance(CHINA);
		// The stored date uses Calendar.MONTH, which counts from 0, so March appears as 2.
		assertEquals(today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH),
				PreferenceManager.getDefaultSharedPreferences(app).getString(PushNotification.SPLUS_DATE, null));
		addNotifications(times);
		// With today recorded in SPLUS_DATE, adding the same list again leaves slot 34 unscheduled
		// even on a Wednesday.
		assertFalse(scheduled().containsKey(START + 34));
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}
}
