package de.daldazo.servicenative.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.TestDevice;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;
import de.daldazo.servicenative.services.geo.GPSTrackerService;
import de.daldazo.servicenative.tour.gpx.Gpx;
import de.daldazo.servicenative.tour.gpx.Trkseg;
import de.daldazo.servicenative.tour.map.MediaClickListener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private Application mApp;
    private long mTime = 1400000000000L;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GPSTrackerService service = Robolectric.buildService(GPSTrackerService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, GPSTrackerService.class), service.onBind(null));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void fix(double lat) {
        mTime += 60 * 1000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(151.2);
        location.setTime(mTime);
        location.setElapsedRealtimeNanos(mTime * 1000000L);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** From the menu entry through the list's button and the settings to a started trip on the map */
    private TripMapActivity startTrip(String name) {
        Robolectric.buildActivity(TourProxyActivity.class).setup();
        idle();
        ListView list = next(TripListActivity.class).findViewById(R.id.listView);
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        TripSettingsActivity settings = next(TripSettingsActivity.class);
        ((EditText) settings.findViewById(R.id.name)).setText(name);
        settings.findViewById(R.id.radio_bike).performClick();
        settings.findViewById(R.id.doneButton).performClick();
        TripMapActivity map = next(TripMapActivity.class);
        map.findViewById(R.id.startButton).performClick();
        idle();
        return map;
    }

    private long trackId() {
        Cursor c = query("tracks");
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    private Cursor query(String path) {
        return mApp.getContentResolver().query(Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, path),
                null, null, null, null);
    }

    @Test
    public void tripStartedFedAndStoppedIsListedWithLengthAndDuration() {
        TripMapActivity map = startTrip("Blue Mountains");
        fix(-33.80);
        fix(-33.81);
        fix(-33.82);
        map.findViewById(R.id.stopButton).performClick();
        map.onBackPressed();

        ListView list = next(TripListActivity.class).findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Blue Mountains", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2.22 km", ((TextView) row.findViewById(R.id.length)).getText().toString());
        assertEquals("0h 02min", ((TextView) row.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void pauseAndResumeStartANewSegment() {
        TripMapActivity map = startTrip("Coast");
        fix(-33.80);
        TextView word = map.findViewById(R.id.playPauseWord);
        assertEquals("Pause", word.getText().toString());
        map.findViewById(R.id.playPauseToggle).performClick();
        assertEquals("Resume", word.getText().toString());
        map.findViewById(R.id.playPauseToggle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        fix(-33.81);
        assertEquals("Pause", word.getText().toString());

        Cursor c = query("tracks/" + trackId() + "/segments");
        assertEquals(2, c.getCount());
        c.close();
        c = query("tracks/" + trackId() + "/waypoints");
        c.moveToLast();
        assertEquals(1, c.getInt(c.getColumnIndex("movement_type")));
        c.close();
    }

    @Test
    public void noteAddedDuringTheTripIsListedOnItsWaypoint() {
        TripMapActivity map = startTrip("Coast");
        TripControlFragment control = (TripControlFragment) map.getFragmentManager()
                .findFragmentById(R.id.tripControlFragment);
        // a note before the first position is taken without ending the app
        addNote(control, "Parked");
        fix(-33.80);
        addNote(control, "Fuel stop");

        AlertDialog popup = openLastWaypoint(map);
        ListView notes = popup.findViewById(R.id.notes_list);
        assertEquals(1, notes.getAdapter().getCount());
        View item = notes.getAdapter().getView(0, null, notes);
        assertEquals("Fuel stop", ((TextView) item.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aNoteIsSharedAsItsTextAndARecordingAsItsFile() throws Exception {
        TestDevice.installMailApp("*/*");
        TripMapActivity map = startTrip("Coast");
        fix(-33.80);
        addNote((TripControlFragment) map.getFragmentManager().findFragmentById(R.id.tripControlFragment), "Fuel stop");
        map.onRecordingAdded("/data/trips/1/rec.3gp");

        AlertDialog popup = openLastWaypoint(map);
        Intent shared = share(popup.findViewById(R.id.notes_list));
        assertEquals("text/plain", shared.getType());
        assertEquals("Fuel stop", shared.getStringExtra(Intent.EXTRA_TEXT));
        shared = share(popup.findViewById(R.id.records_list));
        assertEquals(Uri.parse("file:///data/trips/1/rec.3gp"), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Taps the marker of the trip's last waypoint and returns its media popup */
    private AlertDialog openLastWaypoint(TripMapActivity map) {
        Cursor c = query("tracks/" + trackId() + "/waypoints");
        c.moveToLast();
        String path = "tracks/" + trackId() + "/waypoints/" + c.getLong(c.getColumnIndex("_id")) + "/media";
        c.close();
        new MediaClickListener(map).onMarkerClick(new Marker(new MarkerOptions().title(path), new ArrayList<Marker>()));
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks share on the list's first item and returns what the chooser was given */
    private Intent share(ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theMapKeepsItsTripWhenRecreatedAndObservesItOnce() {
        ActivityController<TripMapActivity> controller = Robolectric.buildActivity(TripMapActivity.class).setup();
        controller.get().findViewById(R.id.startButton).performClick();
        idle();
        fix(-33.80);
        controller.pause().resume().pause().resume();
        Uri waypoints = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + trackId() + "/waypoints");
        assertEquals(1, shadowOf(mApp.getContentResolver()).getContentObservers(waypoints).size());

        // recreated, as on a rotation: media go to the running trip, which can still be stopped
        controller.recreate();
        TripMapActivity map = controller.get();
        assertEquals(1, shadowOf(mApp.getContentResolver()).getContentObservers(waypoints).size());
        assertTrue(map.findViewById(R.id.stopButton).isEnabled());
        addNote((TripControlFragment) map.getFragmentManager().findFragmentById(R.id.tripControlFragment), "Fuel stop");
        Cursor c = query("tracks/" + trackId() + "/media");
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void settingsKeepWhatWasEnteredWhenTheScreenComesBack() {
        ActivityController<TripSettingsActivity> controller = Robolectric.buildActivity(TripSettingsActivity.class).setup();
        TripSettingsActivity settings = controller.get();
        ((EditText) settings.findViewById(R.id.name)).setText("Coast");
        settings.findViewById(R.id.radio_bike).performClick();
        controller.pause().stop().restart().start().resume();
        assertEquals("Coast", ((EditText) settings.findViewById(R.id.name)).getText().toString());
        assertTrue(settings.findViewById(R.id.radio_bike).isSelected());
    }

    private void addNote(TripControlFragment control, String note) {
        control.onItemClick(null, 1, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditText)).setText(note);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void exportsTheTripAsGpxAndAsPdf() throws Exception {
        TripMapActivity map = startTrip("Blue Mountains");
        fix(-33.80);
        fix(-33.81);
        fix(-33.82);
        map.findViewById(R.id.stopButton).performClick();
        map.findViewById(R.id.shareButton).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        String gpx = new String(Files.readAllBytes(mApp.getFileStreamPath("trips.gpx").toPath()), StandardCharsets.UTF_8);
        Gpx read = new Persister().read(Gpx.class, gpx, false);
        Trkseg segment = read.trks.get(0).trksegs.get(0);
        assertEquals(3, segment.trkpts.size());
        assertEquals(-33.81f, segment.trkpts.get(1).lat, 1e-4);
        assertTrue(segment.trkpts.get(2).time.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}(Z|[+-]\\d{2}:\\d{2})"));
        assertEquals(mTime, segment.trkpts.get(2).getTime().getTime());

        map.findViewById(R.id.shareButton).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ScreenshotActivity screenshot = next(ScreenshotActivity.class);
        screenshot.findViewById(R.id.trip_screenshot).performClick();
        idle();
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(screenshot).getResultIntent());
        idle();
        PdfReader pdf = new PdfReader(mApp.getFileStreamPath("trips.pdf").getAbsolutePath());
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Blue Mountains"));
    }
}
