package de.daldazo.servicenative.services.geo;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.content.geo.GPSTracksDatabaseHelper;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;
import de.daldazo.servicenative.tour.TripSettingsActivity;

/**
 * Records trips: a track with one segment per start, resume or change of the
 * means of transport and one waypoint per location fix.
 * Tracking states: 0 stopped, 1 in progress, 2 paused
 */
public class GPSTrackerService extends Service implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    private static final String SP_KEY_STATE = "tour.TRACKING_STATE";
    private static final String SP_KEY_TRACK_ID = "tour.TRACK_ID";
    private static final String SP_KEY_SEGMENT_ID = "tour.SEGMENT_ID";

    private static final long FIVE_SECONDS = 5 * 1000;
    private static final float SMALLEST_DISPLACEMENT = 10;

    private Binder mBinder;
    private SharedPreferences mPrefs;
    private GoogleApiClient mGoogleApiClient;
    private PowerManager.WakeLock mWakeLock;

    private int mState;
    private long mTrackId = -1;
    private long mSegmentId = -1;
    private Location mLastLocation;
    private long mDuration;
    private double mLength;

    @Override
    public void onCreate() {
        super.onCreate();

        mBinder = new Binder();
        mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

        // a trip in progress goes on after the process was restarted
        mState = mPrefs.getInt(SP_KEY_STATE, 0);
        mTrackId = mPrefs.getLong(SP_KEY_TRACK_ID, -1);
        mSegmentId = mPrefs.getLong(SP_KEY_SEGMENT_ID, -1);
        if (mState != 0) {
            loadTrack();
        }
        if (mState == 1) {
            startLocationUpdates();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopLocationUpdates();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stays started until the trip is stopped
        return Service.START_STICKY;
    }

    public class Binder extends android.os.Binder {

        public int getTrackingState() {
            return mState;
        }

        public long getTrackId() {
            return mTrackId;
        }

        public long startTracking() {
            mTrackId = GPSTracksDatabaseHelper.insertTrack(GPSTrackerService.this);
            mDuration = 0;
            mLength = 0;

            ContentValues values = new ContentValues();
            values.put(GPSTracksDatabaseHelper.Tracks.NAME, mPrefs.getString(TripSettingsActivity.SP_KEY_TRIP_NAME, ""));
            GPSTracksDatabaseHelper.updateTrack(GPSTrackerService.this, mTrackId, values);

            startSegment();
            return mTrackId;
        }

        public void pauseTracking() {
            stopLocationUpdates();
            setState(2);
        }

        public void resumeTracking(long trackId) {
            mTrackId = trackId;
            loadTrack();
            startSegment();
        }

        /**
         * Resumes the current trip with the settings just changed
         */
        public void resumeTracking() {
            ContentValues values = new ContentValues();
            values.put(GPSTracksDatabaseHelper.Tracks.NAME, mPrefs.getString(TripSettingsActivity.SP_KEY_TRIP_NAME, ""));
            GPSTracksDatabaseHelper.updateTrack(GPSTrackerService.this, mTrackId, values);

            startSegment();
        }

        public void stopTracking() {
            stopLocationUpdates();
            setState(0);
            stopSelf();
        }
    }

    private void startSegment() {
        int movement = mPrefs.getInt(TripSettingsActivity.SP_KEY_TRIP_MEANS_OF_TRANSPORTATION, 0);
        mSegmentId = GPSTracksDatabaseHelper.insertSegment(this, mTrackId, movement);
        mLastLocation = null;
        setState(1);
        startLocationUpdates();
    }

    private void setState(int state) {
        mState = state;
        mPrefs.edit().putInt(SP_KEY_STATE, mState).putLong(SP_KEY_TRACK_ID, mTrackId)
                .putLong(SP_KEY_SEGMENT_ID, mSegmentId).apply();
    }

    private void loadTrack() {
        Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + mTrackId);
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                mDuration = c.getLong(c.getColumnIndex(GPSTracksDatabaseHelper.Tracks.DURATION));
                mLength = c.getDouble(c.getColumnIndex(GPSTracksDatabaseHelper.Tracks.LENGTH));
            }
            c.close();
        }
    }

    private void startLocationUpdates() {
        if (mGoogleApiClient == null) {
            requestWakeLock();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    private void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            // updates are only requested once the client is connected
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
        releaseWakeLock();
    }

    @Override
    public void onConnected(Bundle bundle) {
        final LocationRequest request = LocationRequest.create()
                .setFastestInterval(FIVE_SECONDS)
                .setInterval(FIVE_SECONDS)
                .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null || mState != 1) {
            return;
        }
        Log.v("Trips", "New location received");

        ContentValues values = new ContentValues();
        values.put(GPSTracksDatabaseHelper.Waypoints.LATITUDE, location.getLatitude());
        values.put(GPSTracksDatabaseHelper.Waypoints.LONGITUDE, location.getLongitude());
        values.put(GPSTracksDatabaseHelper.Waypoints.TIME, location.getTime());
        values.put(GPSTracksDatabaseHelper.Waypoints.SPEED, location.getSpeed());
        values.put(GPSTracksDatabaseHelper.Waypoints.ACCURACY, location.getAccuracy());
        values.put(GPSTracksDatabaseHelper.Waypoints.ALTITUDE, location.getAltitude());
        values.put(GPSTracksDatabaseHelper.Waypoints.BEARING, location.getBearing());
        GPSTracksDatabaseHelper.insertWaypoint(this, mTrackId, mSegmentId, values);

        // length and duration grow between the fixes of a segment only, pauses do not count
        if (mLastLocation != null) {
            mLength += mLastLocation.distanceTo(location);
            mDuration += Math.max(0, location.getTime() - mLastLocation.getTime());

            ContentValues track = new ContentValues();
            track.put(GPSTracksDatabaseHelper.Tracks.LENGTH, mLength);
            track.put(GPSTracksDatabaseHelper.Tracks.DURATION, mDuration);
            GPSTracksDatabaseHelper.updateTrack(this, mTrackId, track);
        }
        mLastLocation = location;
    }

    private void requestWakeLock() {
        if (mWakeLock == null) {
            final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Trips");
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
