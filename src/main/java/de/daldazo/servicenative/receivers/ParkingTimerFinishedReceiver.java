/*
 * Turns a parking-timer broadcast into a status-bar notification. With minutes left, it shows the
 * expiry warning with that count. Otherwise it shows the expired message and cancels the
 * running-timer notification. Both cases post under NOTIFY_FINISHED, so a newer broadcast replaces
 * the earlier notification, and tapping it opens ParkingActivity.
 */
package de.daldazo.servicenative.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.parking.ParkingActivity;
import de.daldazo.servicenative.parking.TimerManager;

public class ParkingTimerFinishedReceiver extends BroadcastReceiver {
    /**
     * Set at the start of onReceive, so showNotification relies on onReceive having run first.
     */
    private NotificationManager mNotificationManager;

    public ParkingTimerFinishedReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String msg;
        int icon;

        // A missing extra defaults to 0 and is handled as an expired timer. For example, 5 gives
        // the "expires in" text, while 0 or a negative value gives the expired text.
        int minutesLeft = intent.getIntExtra(TimerManager.EXTRA_KEY_TIMER_MINUTES_LEFT, 0);

        if (minutesLeft > 0) {
            msg = context.getString(R.string.parking_notification_timer_expires_in_s, minutesLeft);
            icon = R.drawable.status_icon_parking;
        } else {
            msg = context.getString(R.string.parking_notification_timer_expired);
            icon = R.drawable.status_icon_parking_finished;
            // Once the timer has run out, the running-timer notification is removed and only the
            // finished one remains.
            mNotificationManager.cancel(TimerManager.NOTIFY_RUNNING);
        }

        showNotification(context, msg, icon);
    }

    private void showNotification(Context ctx, String msg, int icon)
    {
        Intent intent = new Intent(ctx, ParkingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // A request code of 0 and no flags are used for every notification this receiver posts.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx,
                0,
                intent,
                0);

        // build notification
        Notification.Builder n  = new Notification.Builder(ctx);
        n.setWhen(System.currentTimeMillis());
        n.setTicker(msg);
        n.setSmallIcon(icon);
        n.setContentTitle(ctx.getString(R.string.common_app_name));
        n.setContentText(msg);
        n.setContentIntent(contentIntent);
        // Auto-cancel removes the notification once it is tapped. DEFAULT_ALL adds the default
        // sound, vibration and lights.
        n.setAutoCancel(true);
        n.setDefaults(Notification.DEFAULT_ALL);

        mNotificationManager.notify(TimerManager.NOTIFY_FINISHED, n.build());
    }
}
