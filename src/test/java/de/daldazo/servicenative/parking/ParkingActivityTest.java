package de.daldazo.servicenative.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.TestDevice;

import net.cynelin.widgets.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ParkingActivityTest {

    private Context mContext;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = mContext.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        TestDevice.placeAt(-37.8136, 144.9631);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remembersTheMapCentreAndForgetsItWithTheNotes() {
        ActivityController<ParkingActivity> controller = Robolectric.buildActivity(ParkingActivity.class).setup();
        ParkingActivity activity = controller.get();
        idle();
        activity.findViewById(R.id.memorizeForgetButton).performClick();
        assertEquals(-37.8136f, mPrefs.getFloat("parking.LATITUDE", 0), 1e-4);
        assertEquals(144.9631f, mPrefs.getFloat("parking.LONGITUDE", 0), 1e-4);
        assertEquals(activity.getString(R.string.parking_button_forget_location),
                ((TextView) activity.findViewById(R.id.memorizeForgetButton)).getText().toString());

        ((TextView) activity.findViewById(R.id.notes)).setText("Level 3, bay 42");
        idle();
        activity.findViewById(R.id.memorizeForgetButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.parking_checkBox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        controller.pause().stop().destroy();

        assertFalse(mPrefs.contains("parking.LATITUDE"));
        assertEquals("", mPrefs.getString("parking_notes", ""));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void timerSchedulesBothAlarmsAndTheEndAlarmNotifies() {
        ParkingActivity activity = Robolectric.setupActivity(ParkingActivity.class);
        idle();
        activity.findViewById(R.id.parkingTimerButton).performClick();
        idle();
        SetTimerDialog timer = (SetTimerDialog) activity.getFragmentManager().findFragmentByTag("");
        AlertDialog dialog = (AlertDialog) timer.getDialog();
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(1);
        ((WheelView) dialog.findViewById(R.id.mins)).setCurrentItem(6);
        ((WheelView) dialog.findViewById(R.id.notification)).setCurrentItem(2);
        long now = System.currentTimeMillis();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        long end = mPrefs.getLong("parking_timer_millis", 0);
        assertEquals(90 * 60 * 1000, end - now, 1000);
        assertEquals("01:30", ((TextView) activity.findViewById(R.id.parkindTimerText)).getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(alarms, TimerManager.ACTION_FINISHING);
        assertEquals(end - 10 * 60 * 1000, reminder.triggerAtTime);
        assertEquals(10, shadowOf(reminder.operation).getSavedIntent().getIntExtra("timer_minutes_left", 0));
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(TimerManager.NOTIFY_RUNNING));

        ShadowAlarmManager.ScheduledAlarm finished = alarmFor(alarms, TimerManager.ACTION_FINISHED);
        assertEquals(end, finished.triggerAtTime);
        alarms.fireAlarm(finished);
        idle();
        Notification expired = shadowOf(notifications).getNotification(TimerManager.NOTIFY_FINISHED);
        assertEquals(activity.getString(R.string.parking_notification_timer_expired),
                shadowOf(expired).getContentText().toString());
        assertEquals(ParkingActivity.class.getName(),
                shadowOf(expired.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(TimerManager.NOTIFY_RUNNING));

        activity.findViewById(R.id.parkingTimerButton).performClick();
        idle();
        DialogFragment cancel = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
        ((AlertDialog) cancel.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(0, mPrefs.getLong("parking_timer_millis", 0));
    }

    @Test
    public void notesAreKeptWhenTheScreenOnlyStops() {
        ActivityController<ParkingActivity> controller = Robolectric.buildActivity(ParkingActivity.class).setup();
        ((TextView) controller.get().findViewById(R.id.notes)).setText("Level 3, bay 42");
        // the system may end the stopped app without destroying the screen
        controller.pause().stop();

        assertEquals("Level 3, bay 42", mPrefs.getString("parking_notes", ""));
    }
}
