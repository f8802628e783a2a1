package de.daldazo.servicenative.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.logbook.widget.LogbookWidgetProvider;

import net.cynelin.widgets.numberpicker.NumberPicker;
import net.cynelin.widgets.wheel.WheelView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "de.daldazo.servicenative.logbook.service") // the service reads the test's clock
public class LogbookActivityTest {

    private final TimeZone mZone = TimeZone.getDefault();
    private Application mApp;
    private ServiceController<LogbookService> mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mService = bindService(mApp);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /** Registers a created LogbookService for the screens' bindService calls. */
    static ServiceController<LogbookService> bindService(Application app) {
        LogbookUtils.getPrefs(app).edit().putBoolean("logbook.WARNING_SHOWN", true).commit();
        ServiceController<LogbookService> service = Robolectric.buildService(LogbookService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogbookService.class),
                service.get().onBind(null));
        return service;
    }

    private LogbookService.Binder binder() {
        return (LogbookService.Binder) mService.get().onBind(null);
    }

    private void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveTripIsSavedWithItsKm() {
        // 08:00 on 2 March 2027 in Sydney, the 1st in UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        SystemClock.setCurrentTimeMillis(1803934800000L);
        LogbookActivity activity = Robolectric.setupActivity(LogbookActivity.class);
        activity.findViewById(R.id.logbook_start_trip_btn).performClick();
        ((EditText) activity.findViewById(R.id.logbook_no_mileage)).setText("1000");
        activity.findViewById(R.id.logbook_overlay_start_trip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(binder().isTracking());
        moveTo(-33.87, 151.21);
        moveTo(-33.92, 151.19);

        activity.findViewById(R.id.logbook_stop_trip_btn).performClick();
        NumberPicker wheel = (NumberPicker) activity.findViewById(R.id.logbook_wheel);
        int[] digits = { 0, 0, 1, 0, 4, 2 };
        for (int i = 0; i < digits.length; i++) {
            ((WheelView) wheel.getChildAt(i)).setCurrentItem(digits[i]);
        }
        activity.findViewById(R.id.logbook_overlay_stop_trip_btn).performClick();

        Cursor c = mApp.getContentResolver().query(LogbookProvider.TRACKS_URI, new String[] {
                "start_km", "driven_km", "start_lat", "goal_lat", "goal_lng", "julian_day" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1000, c.getInt(0));
        assertEquals(42, c.getInt(1));
        assertEquals(-33870000, c.getInt(2));
        assertEquals(-33920000, c.getInt(3));
        assertEquals(151190000, c.getInt(4));
        assertEquals("02.03.2027", LogbookUtils.formatDateShort(c.getInt(5)));
        c.close();
        assertEquals(1042, LogbookUtils.getPrefs(mApp).getInt("logbook.CURRENT_KM", 0));
    }

    @Test
    public void tripStoppedBeforeAnyFixIsSaved() {
        LogbookActivity activity = Robolectric.setupActivity(LogbookActivity.class);
        activity.findViewById(R.id.logbook_start_trip_btn).performClick();
        ((EditText) activity.findViewById(R.id.logbook_no_mileage)).setText("1000");
        activity.findViewById(R.id.logbook_overlay_start_trip_btn).performClick();
        activity.findViewById(R.id.logbook_stop_trip_btn).performClick();
        activity.findViewById(R.id.logbook_overlay_stop_trip_btn).performClick();

        Cursor c = mApp.getContentResolver().query(LogbookProvider.TRACKS_URI, new String[] { "start_km" }, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        assertFalse(binder().isTracking());
    }

    @Test
    public void positionFromALocationKeepsItsDegrees() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.87);
        location.setLongitude(151.21);
        NamedPosition position = new NamedPosition(mApp, location);
        assertEquals(-33.87, position.getLatitude(), 1e-6);
        assertEquals(151.21, position.getLongitude(), 1e-6);
        assertTrue(position.getName(), position.getName().startsWith("33\u00b0 52'"));
    }

    @Test
    public void widgetButtonStartsTracking() throws Exception {
        shadowOf(AppWidgetManager.getInstance(mApp)).bindAppWidgetId(7, new ComponentName(mApp, LogbookWidgetProvider.class));
        mService.withIntent(new Intent().putExtra("logbook.WIDGET_UPDATE_ONLY", true)).startCommand(0, 1);

        Intent button = new Intent(mApp, LogbookWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent.getBroadcast(mApp, 0, button, PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
        mService.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
        assertTrue(binder().isTracking());
    }
}
