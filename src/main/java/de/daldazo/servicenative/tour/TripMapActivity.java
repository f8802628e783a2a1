/*
 * Shows a trip's track on a map and attaches photos, notes and recordings to it. The track id and
 * the ids of the last segment and waypoint come from saved state or the launching intent.
 * TripLoaderTask draws the trip onto the map and reports back through mTaskFinishedHandler, which
 * updates the ids that new media rows are attached to. A ContentObserver on the track's waypoint
 * and media URIs starts the loader again on every provider change, so the map follows a trip as it
 * is recorded. TripControlFragment reports tracking state changes, and these decide whether the
 * observer is registered. The camera position is saved on pause and restored when the map is first
 * obtained.
 */
package de.daldazo.servicenative.tour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.geo.GPSTracksDatabaseHelper;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;
import de.daldazo.servicenative.tour.export.AbstractExporter;
import de.daldazo.servicenative.tour.export.ExportSelectionDialog;
import de.daldazo.servicenative.tour.map.MediaClickListener;
import de.daldazo.servicenative.tour.map.TripLoaderTask;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.ImageResponseHandler;
import de.daldazo.servicenative.utils.MapsUtils;

public class TripMapActivity extends BaseActivity implements TripControlFragment.OnTrackingStateChangedListener,
        TripControlFragment.OnMediaListener, ImageResponseHandler.OnResponseListener {

    /**
     * Stays null until onResume gets it from the MapFragment; if getMap returns null, onResume
     * returns before it registers observers or enables location.
     */
    private GoogleMap mMap;
    private MediaClickListener mMediaClickListener;
    private TripControlFragment mControl;
    private TripLoaderTask mLoaderTask;

    /**
     * A value of -1 means no track is shown: no observers are registered, no load runs, and the
     * camera moves to the user's location instead.
     */
    private long mTrackId;
    /**
     * Passed to insertMedia with every new photo, note or recording; -1 until a load finishes or
     * the values are restored.
     */
    private long mLastSegmentId;
    private long mLastWaypointId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the maps library so that factories such as CameraUpdateFactory can be used
        // before the map is ready.
        MapsInitializer.initialize(this);
        setContentView(R.layout.trip_map);
        mActionBar.setTitle(R.string.trips_map_title);

        // a screen recreated during a trip goes on with the ids it saved
        if (savedInstanceState != null) {
            mTrackId = savedInstanceState.getLong("id", -1);
            mLastSegmentId = savedInstanceState.getLong(TripLoaderTask.KEY_LAST_SEGMENT_ID, -1);
            mLastWaypointId = savedInstanceState.getLong(TripLoaderTask.KEY_LAST_WAYPOINT_ID, -1);
        } else {
            mTrackId = getIntent().getLongExtra("id", -1);
            mLastSegmentId = getIntent().getLongExtra(TripLoaderTask.KEY_LAST_SEGMENT_ID, -1);
            mLastWaypointId = getIntent().getLongExtra(TripLoaderTask.KEY_LAST_WAYPOINT_ID, -1);
        }

        mMediaClickListener = new MediaClickListener(this);

        // The fragment comes from the layout and is used without a null check, so the layout must
        // contain it.
        mControl = (TripControlFragment) getFragmentManager().findFragmentById(R.id.tripControlFragment);
        mControl.setOnTrackingStateListener(this);
        mControl.setOnMediaListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map lookup and first load run once per activity instance; later resumes only
        // register the observers again and enable location.
        if (mMap == null) {

            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.extMapFragment))
                    .getMap();
            if (mMap == null) {
                Log.e("", "Error: mMap==null");
                return;
            }
            mMap.setOnMarkerClickListener(mMediaClickListener);
            // Applies the camera view that saveView stored in onPause.
            MapsUtils.restoreView(this, mMap);

            if (mTrackId != -1) {

                reloadTrip();
            }
        }

        registerObservers();

        mMap.setMyLocationEnabled(true);

        // Can be null right after the location layer is enabled, because there may be no fix yet;
        // the restored view is then kept.
        Location location = mMap.getMyLocation();

        if (mTrackId == -1 && location != null) {

            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


        if (mMap == null) {
            Log.e("TripMapActivity.onPause", "Error: mMap==null");
            return;
        } else {
            // The view is saved while the map is still set up, then location is turned off for the
            // paused screen.
            MapsUtils.saveView(this, mMap);
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Observers stay registered through onPause, so provider changes can still trigger reloads
        // while the screen is hidden.
        unregisterObservers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as the intent extras, so onCreate reads both sources the same way.
        outState.putLong("id", mTrackId);
        outState.putLong(TripLoaderTask.KEY_LAST_SEGMENT_ID, mLastSegmentId);
        outState.putLong(TripLoaderTask.KEY_LAST_WAYPOINT_ID, mLastWaypointId);
    }

    @Override
    public void onBackPressed() {

        // In tracking state 0, back opens the trip list and finishes; in any other state, normal
        // back handling applies.
        if (mControl != null && mControl.getTrackingState() == 0) {

            Intent intent = new Intent(this, TripListActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void registerObservers() {
        // registered once, however often the screen resumes
        unregisterObservers();

        if (mTrackId != -1) {

            // Passing true also fires the observer for changes to URIs below these paths; all
            // three URIs share one observer, so a single unregister call removes them all.
            Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + mTrackId + "/waypoints");
            getContentResolver().registerContentObserver(uri, true, mTripObserver);

            uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + mTrackId + "/media");
            getContentResolver().registerContentObserver(uri, true, mTripObserver);

            uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "media");
            getContentResolver().registerContentObserver(uri, true, mTripObserver);
        }
    }

    private void unregisterObservers() {
        getContentResolver().unregisterContentObserver(mTripObserver);
    }

    private void reloadTrip() {

        // A running load is cancelled before the new one starts, so each provider change begins a
        // fresh full load.
        if (mLoaderTask != null) {
            mLoaderTask.cancel(true);
        }

        mLoaderTask = new TripLoaderTask(this, mTrackId, mMap, mTaskFinishedHandler);
        mLoaderTask.execute();
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there;
     * missing ids fall back to -1, and clearing mLoaderTask marks that no load is running.
     */
    private Handler mTaskFinishedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            mLastSegmentId = msg.getData().getLong(TripLoaderTask.KEY_LAST_SEGMENT_ID, -1);
            mLastWaypointId = msg.getData().getLong(TripLoaderTask.KEY_LAST_WAYPOINT_ID, -1);

            mLoaderTask = null;
        }
    };

    /**
     * Reacting to changed state of tracking fragment
     */
    @Override
    public void onTrackingStateChanged(int state, long trackId) {

        // State 1 takes over the reported id and observes that track only if it is not -1; states
        // 2 and 0 only stop observing.
        switch (state) {
            case 1:
                if (trackId != -1) {
                    mTrackId = trackId;

                    registerObservers();
                }

                break;
            case 2:
                unregisterObservers();
                break;
            case 0:
                unregisterObservers();
                break;
        }
    }

    /**
     * The Handler delivers onChange on the main thread; selfChange is ignored, so every change
     * reloads the whole trip.
     */
    private ContentObserver mTripObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            reloadTrip();
        }

    };

    /**
     * Handles the export option result and pictures taken with the camera app
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ExportSelectionDialog.REQUEST_CODE_SCREENSHOT) {
            AbstractExporter.exportTrack(this, mTrackId, AbstractExporter.EXPORT_PDF);
        } else if (requestCode == 0) {
            // The album preference written by TripSettingsActivity is read here and passed
            // inverted; the photo path is built from the track id.
            SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
            ImageResponseHandler handler = new ImageResponseHandler(this, String.format(TourUtils.PATH_TRIP_PHOTO, mTrackId),
                    getResources().getDimensionPixelSize(R.dimen.image_loader_width),
                    getResources().getDimensionPixelSize(R.dimen.image_loader_height),
                    !prefs.getBoolean(TripSettingsActivity.SP_KEY_TRIP_ALBUM, false),
                    -1);
            handler.setOnResponseListener(this);
            handler.execute(data);
        }
    }

    @Override
    public void onFinished(Bitmap thumbnail, Uri baseUri, Uri thumbUri, int requestCode) {

        // A photo row is inserted only when both the image URI and the thumbnail URI came back.
        if (thumbUri != null && baseUri != null) {

            GPSTracksDatabaseHelper.insertMedia(this, mTrackId, mLastSegmentId, mLastWaypointId, baseUri, thumbUri, "photo", "");
        }
    }

    @Override
    public void onNoteAdded(String note) {

        if (!TextUtils.isEmpty(note)) {
            // Notes have no file, so both URIs are Uri.EMPTY and the text goes in the last
            // argument.
            GPSTracksDatabaseHelper.insertMedia(this, mTrackId, mLastSegmentId, mLastWaypointId, Uri.EMPTY, Uri.EMPTY, "note", note);
        }
    }

    @Override
    public void onRecordingAdded(String filename) {
        // The recording's file name is stored as the base URI, with no thumbnail.
        GPSTracksDatabaseHelper.insertMedia(this, mTrackId, mLastSegmentId, mLastWaypointId, Uri.parse(filename), Uri.EMPTY, "record", "");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with stopEventLog in onStop, so the event spans the time the screen is visible.
        FlurryHelper.logEvent(this, R.string.flurry_my_trips);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryHelper.stopEventLog(this, R.string.flurry_my_trips);
    }


}
