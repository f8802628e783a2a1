/*
 * Static helpers that schedule the parking timer's broadcast alarms through AlarmManager and show
 * or remove its status-bar notifications. postAlarm chooses the finished or the finishing action
 * by whether any minutes remain. cancelPendingAlarms rebuilds matching broadcasts for both actions
 * so the system can find and drop them. Posting the running notification removes the finished one,
 * and cancelNotifications clears both ids.
 */
package de.daldazo.servicenative.parking;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.daldazo.servicenative.R;

public class TimerManager {
	public static final String ACTION_FINISHED = "de.daldazo.servicenative.PARKING_TIMER_FINISHED";
	public static final String ACTION_FINISHING = "de.daldazo.servicenative.PARKING_TIMER_FINISHING";
	/**
	 * Carries the reminder's lead minutes, and only on finishing broadcasts.
	 */
	public static final String EXTRA_KEY_TIMER_MINUTES_LEFT = "timer_minutes_left";
	/**
	 * Shared-preferences key for the timer's absolute end time in epoch milliseconds.
	 */
	public static final String SP_KEY_PARKING_TIMER_MILLIS = "parking_timer_millis";
	/**
	 * Computed in int (3,600,000) and then widened to long; it fits, so there is no overflow.
	 */
	public static final long INTERVAL_HOUR = 1000*60*60;
	public static final long INTERVAL_MINUTE = 1000*60;
	
	/**
	 * Fixed notification ids; the running notification replaces the finished one.
	 */
	public static final int NOTIFY_FINISHED = 0;
	public static final int NOTIFY_RUNNING = 100;

	public static void postAlarm(Context context, long timeInMillis) {
		// Zero minutes left selects the end-of-timer action.
		postAlarm(context, timeInMillis, 0);
	}

	public static void postAlarm(Context context, long timeInMillis,
			int minutesLeft) {
		Intent intent;
		if (minutesLeft == 0) {
			intent = new Intent(TimerManager.ACTION_FINISHED);
		} else {
			intent = new Intent(TimerManager.ACTION_FINISHING);
			intent.putExtra(TimerManager.EXTRA_KEY_TIMER_MINUTES_LEFT,
					minutesLeft);
		}

		// Request code 0 and an action-only intent give one PendingIntent per action, because
		// extras do not count when PendingIntents are matched. FLAG_UPDATE_CURRENT refreshes the
		// extras, and set() with the same PendingIntent replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Wall-clock time that wakes the device when due.
		alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
	};

	public static void postRunningNotification(Context context) {
		Intent intent = new Intent(context, ParkingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		PendingIntent pi = PendingIntent
				.getActivity(context, 0, intent, 0);

		int icon = R.drawable.status_icon_parking;
		CharSequence tickerText = context
				.getString(R.string.parking_notification_timer_running);
		CharSequence contextTitle = context.getString(R.string.common_app_name);
		CharSequence contextText = context
				.getString(R.string.parking_notification_timer_running);

		Notification.Builder builder = new Notification.Builder(context);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker(tickerText);
		builder.setSmallIcon(icon);
		builder.setContentTitle(contextTitle);
		builder.setContentText(contextText);
		builder.setContentIntent(pi);
		// Ongoing, so the user cannot swipe it away; cancelNotifications removes it.
		builder.setOngoing(true);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes a leftover finished notification so only the running one is shown.
		nm.cancel(TimerManager.NOTIFY_FINISHED);
		nm.notify(TimerManager.NOTIFY_RUNNING, builder.build());
	};

	
	/**
	 * Cancels all alarm intents responsible to inform about any finalizing timer.
	 * @param context
	 */
	public static void cancelPendingAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		String[] actions = new String[] { TimerManager.ACTION_FINISHED,
				TimerManager.ACTION_FINISHING };
		for (String action : actions) {
			// Same action and request code as in postAlarm, so these match the scheduled alarms
			// even without the extras.
			Intent intent = new Intent(action);
			PendingIntent pi = PendingIntent
					.getBroadcast(context, 0, intent, 0);
			alarmManager.cancel(pi);
			// Also invalidates the PendingIntent itself, not just the alarm that used it.
			pi.cancel();
		}
	}

	/**
	 * Cancels all potential existing running notifications in the notification bar
	 * @param context
	 */
	public static void cancelNotifications(Context context) {
		final NotificationManager nm = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(TimerManager.NOTIFY_RUNNING);
		nm.cancel(TimerManager.NOTIFY_FINISHED);
	}
	
}
