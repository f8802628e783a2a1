package de.daldazo.servicenative.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.content.TagHelper;
import de.daldazo.servicenative.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;

import net.cynelin.widgets.dateslider.DateSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyCarEditActivityTest {

    @Test
    public void savesANewCarAsTheActiveCar() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        TagHelper.insertResponse(context, "[{\"id\":7,\"title\":\"Golf\",\"type\":\"PKW\"}]", 1);

        MyCarEditActivity activity = Robolectric.buildActivity(MyCarEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the first car is offered as the active car
        assertTrue(((CheckBox) activity.findViewById(R.id.addFavorite)).isChecked());
        ((TextView) activity.findViewById(R.id.model)).setText("golf");
        ((TextView) activity.findViewById(R.id.licencePlate)).setText("ABC 123");
        ((TextView) activity.findViewById(R.id.mileage)).setText("12000");
        activity.onBackPressed();

        Cursor car = context.getContentResolver().query(CarsContentProvider.CONTENT_URI, null, null, null, null);
        assertEquals(1, car.getCount());
        car.moveToFirst();
        assertEquals("golf", car.getString(car.getColumnIndex("model")));
        assertEquals(7, car.getInt(car.getColumnIndex("model_id")));
        assertEquals("ABC 123", car.getString(car.getColumnIndex("plate")));
        assertEquals(12000, car.getInt(car.getColumnIndex("mileage")));
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCE_FILE", 0);
        assertEquals(car.getLong(car.getColumnIndex("_id")), prefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1));
        assertEquals("Golf", prefs.getString("SP_KEY_ACTIVE_CAR_MODEL", null));
        car.close();

        // the dashboard opens the screen again without an id: it shows the saved car and saving adds no row
        activity = Robolectric.buildActivity(MyCarEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ABC 123", ((TextView) activity.findViewById(R.id.licencePlate)).getText().toString());
        activity.onBackPressed();
        car = context.getContentResolver().query(CarsContentProvider.CONTENT_URI, null, null, null, null);
        assertEquals(1, car.getCount());
        car.close();
    }

    @Test
    public void offersACalendarEntryForTheNextInspection() {
        MyCarEditActivity activity = Robolectric.setupActivity(MyCarEditActivity.class);
        activity.findViewById(R.id.nextAU).performClick();
        DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
        Calendar march = Calendar.getInstance();
        march.set(2030, Calendar.MARCH, 1);
        slider.setTime(march);
        ArrayList<View> ok = new ArrayList<View>();
        slider.getWindow().getDecorView().findViewsWithText(ok, activity.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("March 2030", ((TextView) activity.findViewById(R.id.nextAU)).getText().toString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, entry.getAction());
        assertEquals(activity.getString(R.string.car_calendar_entry_subject_inspection), entry.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(CalendarUtils.calculateCalendarEntryFromString("March 2030"), entry.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void keepsDatesStoredInAnotherLanguage() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("plate", "ABC 123");
        values.put("reg_date", "3. März 2019");
        values.put("inspection_date", "Dezember 2026");
        Uri uri = context.getContentResolver().insert(CarsContentProvider.CONTENT_URI, values);
        Intent intent = new Intent().putExtra(MyCarEditActivity.EXTRA_KEY_ID, Long.parseLong(uri.getPathSegments().get(0)));

        MyCarEditActivity activity = Robolectric.buildActivity(MyCarEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3. März 2019", ((TextView) activity.findViewById(R.id.regdate)).getText().toString());
        activity.onBackPressed();

        Cursor car = context.getContentResolver().query(CarsContentProvider.CONTENT_URI, null, null, null, null);
        car.moveToFirst();
        assertEquals("3. März 2019", car.getString(car.getColumnIndex("reg_date")));
        assertEquals("Dezember 2026", car.getString(car.getColumnIndex("inspection_date")));
        car.close();
    }
}
