package de.daldazo.servicenative.logbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.wizard.LogbookDateWizardActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import net.cynelin.widgets.numberpicker.NumberPicker;
import net.cynelin.widgets.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class LogbookListFragmentTest {

    private final TimeZone mZone = TimeZone.getDefault();
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        LogbookActivityTest.bindService(RuntimeEnvironment.getApplication());
        addTrip(20000, 1000, 50);
        addTrip(20001, 1100, 20);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    private void addTrip(int julianDay, int startKm, int drivenKm) {
        ContentValues values = new ContentValues();
        values.put("julian_day", julianDay);
        values.put("start_km", startKm);
        values.put("driven_km", drivenKm);
        values.put("private_usage", 1);
        mContext.getContentResolver().insert(LogbookProvider.TRACKS_URI, values);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Activity next(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent tap(ListView list, View row) {
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private static View rowOf(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + id);
    }

    private ListView openList() {
        Activity logbook = start(LogbookActivity.class, new Intent(mContext, LogbookActivity.class));
        Activity list = next(logbook, R.id.logbook_list_btn);
        return (ListView) list.findViewById(R.id.logbook_listview);
    }

    private Cursor trips() {
        return mContext.getContentResolver().query(LogbookProvider.TRACKS_URI, new String[] {
                "start_km", "driven_km", "julian_day" }, null, null, "start_km ASC");
    }

    @Test
    public void missingKmRowOpensWizardThatFillsTheGap() {
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        ListView list = openList();
        View missing = rowOf(list, R.id.logbook_km_missing, "50 km missing");

        Activity wizard = start(LogbookDateWizardActivity.class, tap(list, missing));
        Calendar quarterPastEight = Calendar.getInstance();
        quarterPastEight.set(Calendar.HOUR_OF_DAY, 8);
        quarterPastEight.set(Calendar.MINUTE, 15);
        ((TextView) wizard.findViewById(R.id.logbook_time_edit))
                .setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(quarterPastEight.getTime()));
        wizard = next(wizard, R.id.logbook_wizard_save_date_btn);
        wizard = next(wizard, R.id.logbook_wizard_save_address_btn);
        wizard = next(wizard, R.id.logbook_detail_mileage_save_btn);
        wizard = next(wizard, R.id.logbook_wizard_save_address_btn);
        next(wizard, R.id.logbook_detail_mileage_save_btn);

        Cursor c = trips();
        assertEquals(3, c.getCount());
        c.moveToPosition(1);
        assertEquals(1050, c.getInt(0));
        assertEquals(50, c.getInt(1));
        assertEquals(20001, c.getInt(2)); // the day the wizard offered
        c.close();

        list = openList();
        Activity detail = start(LogbookDetailActivity.class, tap(list, rowOf(list, R.id.logbook_adapter_goal_km, "1100 km")));
        assertEquals("08:15", ((TextView) detail.findViewById(R.id.logbook_detail_start_time)).getText().toString());
    }

    @Test
    public void detailKeepsKmWithinTheNeighbours() {
        addTrip(20002, 1150, 10);
        ListView list = openList();
        Intent intent = tap(list, rowOf(list, R.id.logbook_adapter_goal_km, "1120 km"));
        assertEquals(1050, intent.getIntExtra("logbook.MINIMUM_KM", -1));
        assertEquals(1150, intent.getIntExtra("logbook.MAXIMUM_KM", -1));

        Activity detail = start(LogbookDetailActivity.class, intent);
        turnHundreds(detail, R.id.logbook_detail_goal_mileage, 9);
        turnHundreds(detail, R.id.logbook_detail_start_mileage, 0);
        Cursor c = trips();
        c.moveToPosition(1);
        assertEquals(1050, c.getInt(0));
        assertEquals(100, c.getInt(1));
        c.close();
    }

    @Test
    public void detailKeepsItsRefuelTotalWhenRotated() {
        ContentValues refuel = new ContentValues();
        refuel.put("mileage", 1110);
        refuel.put("liter", 30.5);
        mContext.getContentResolver().insert(LogbookProvider.REFUELS_URI, refuel);
        ListView list = openList();
        Intent intent = tap(list, rowOf(list, R.id.logbook_adapter_goal_km, "1120 km"));

        ActivityController<LogbookDetailActivity> detail = Robolectric.buildActivity(LogbookDetailActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.50 l", ((TextView) detail.get().findViewById(R.id.logbook_detail_current_refuel)).getText().toString());
    }

    private static void turnHundreds(Activity detail, int mileage, int digit) {
        detail.findViewById(mileage).performClick();
        NumberPicker picker = (NumberPicker) detail.findViewById(R.id.logbook_wheel);
        WheelView hundreds = (WheelView) picker.getChildAt(3);
        hundreds.setCurrentItem(digit);
        picker.onChanged(hundreds, 1, digit);
        detail.findViewById(R.id.logbook_detail_mileage_save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
