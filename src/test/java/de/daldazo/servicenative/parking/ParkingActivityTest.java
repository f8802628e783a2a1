package de.daldazo.servicenative.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import de.daldazo.servicenative.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ParkingActivityTest {

    private Context mContext;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = mContext.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-37.8136);
        location.setLongitude(144.9631);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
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
}
