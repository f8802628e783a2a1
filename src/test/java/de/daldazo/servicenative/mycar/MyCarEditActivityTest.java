package de.daldazo.servicenative.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.content.TagHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    }
}
