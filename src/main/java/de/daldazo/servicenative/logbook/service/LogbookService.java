/*
 * Records one vehicle trip as a started and bindable service. Tracking begins either through the
 * Binder or through a widget intent routed via onStartCommand. Each fix from fused location
 * updates fills a shared JSON trip record: the start coordinates come from the first fix, a
 * GeocoderTask adds the start name, and a DistanceCalculator keeps driven_km current, refreshes
 * the widget and broadcasts ACTION_NOTIFY. Stopping adds the goal and the final distance,
 * disconnects location updates and releases the wake lock. On the widget path it also inserts the
 * trip through LogbookProvider and hands the goal lookup to AddressService. mCurrentTrip and
 * mCurrentLocation are shared between the main thread and the background tasks.
 */
package de.daldazo.servicenative.logbook.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.LogbookActivity;
import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.logbook.widget.LogbookWidgetProvider;

import org.json.JSONObject;

public class LogbookService extends Service implements LogbookConstants, GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Broadcast after every distance calculation finishes, whether or not a trip is active.
     */
    public static final String ACTION_NOTIFY = "de.daldazo.servicenative.NOTIFY";

    /**
     * Passed to setSmallestDisplacement, which is in metres, so updates arrive only after a move
     * of about 500 m.
     */
    private static final float SMALLEST_DISPLACEMENT = 500;
    /**
     * Interval values are in milliseconds, as LocationRequest expects.
     */
    private static final long THIRTY_SECONDS = 30 * 1000;
    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * Decides how the widget looks and whether a widget-only refresh lets the service stop itself.
     */
    private boolean mTracking = false;
    /**
     * Created in _startTracking and filled in by the location callback and both tasks. It is not
     * cleared on stop, so toggleTracking can still read it afterwards.
     */
    private JSONObject mCurrentTrip;
    private Binder mBinder;
    private PowerManager.WakeLock mWakeLock;
    private Location mCurrentLocation;
    /**
     * Non-null while a lookup runs, which keeps a second lookup from starting. It is reset in
     * onPostExecute.
     */
    private GeocoderTask mGeocoderTask;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest distance estimate, added to the stored odometer on the widget while tracking. It is
     * reset to 0 on stop.
     */
    private int mDrivenKm;
    /**
     * Non-null while a calculation runs, which allows at most one at a time. Fixes that arrive
     * meanwhile only replace mCurrentLocation.
     */
    private DistanceCalculator mDistanceCalulatorTask;
    /**
     * Holds the odometer reading under KEY_CURRENT_KM.
     */
    private SharedPreferences mLogbookPreferences;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLocationChanged(final Location location) {
        Log.v(TAG, "New Location received!");

        // Null fixes, for example from getLastLocation in onConnected, are ignored, and without a
        // trip a fix only updates mCurrentLocation.
        if (location != null) {
            mCurrentLocation = location;

            if (mCurrentTrip != null) {
                // The start coordinates are written only once, from the first fix after the trip
                // begins.
                if (!mCurrentTrip.has("start_lat") || !mCurrentTrip.has("start_lng")) {
                    JSONObjectHelper.put(mCurrentTrip, "start_lat", mCurrentLocation.getLatitude());
                    JSONObjectHelper.put(mCurrentTrip, "start_lng", mCurrentLocation.getLongitude());
                }

                // The start name is looked up only while it is still missing and no lookup is
                // already running.
                if (mGeocoderTask == null && !mCurrentTrip.has("start_name")) {
                    mGeocoderTask = new GeocoderTask();
                    // Run in parallel with other tasks where the platform allows it
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mGeocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        mGeocoderTask.execute();
                    }
                }

                if (mDistanceCalulatorTask == null) {
                    mDistanceCalulatorTask = new DistanceCalculator();
                    // Run in parallel with other tasks where the platform allows it
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mDistanceCalulatorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        mDistanceCalulatorTask.execute();
                    }
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The cached last fix is handed over at once, so start coordinates can be set before the
        // first periodic update arrives.
        onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));

        // Asks for balanced-power fixes every minute, at most every 30 s, and only after the 500 m
        // displacement.
        final LocationRequest locationRequest = LocationRequest.create()
                .setFastestInterval(THIRTY_SECONDS)
                .setInterval(ONE_MINUTE)
                .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents carrying KEY_WIDGET_UPDATE_ONLY act here. True refreshes the widget and
        // stops the service when idle, and false toggles tracking. Other intents, such as the one
        // sent from Binder.startTracking, only keep the service started.
        if (intent != null) {
            if (intent.hasExtra(KEY_WIDGET_UPDATE_ONLY)) {
                if (intent.getBooleanExtra(KEY_WIDGET_UPDATE_ONLY, true)) {
                    updateWidgets();

                    if (!mTracking) {
                        stopSelf();
                    }
                } else {
                    toggleTracking();
                }
            }
        }

        // The system will not recreate the service after killing it, so an interrupted trip is
        // lost.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBinder = new Binder();
        // Must be loaded before updateWidgets, which reads the odometer from these preferences.
        mLogbookPreferences = LogbookUtils.getPrefs(this);

        updateWidgets();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBinder != null) {
            mBinder = null;
        }

        if (mGeocoderTask != null) {
            // With cancel, onPostExecute does not run, so the task cannot write to the trip after
            // destruction.
            mGeocoderTask.cancel(true);
            mGeocoderTask = null;
        }
    }

    /**
     * Hands bound clients access to the tracking state.
     */
    public class Binder extends android.os.Binder {

        public boolean isTracking() {
            return LogbookService.this._isTracking();
        }

        public void startTracking(final Context context, final int startKm, final boolean privateUsage,
                final String purpose) {
            LogbookService.this._startTracking(startKm, privateUsage, purpose);

            // Also starts the service, so it keeps running as a started service after clients
            // unbind.
            context.startService(new Intent(context, LogbookService.class));
        }

        public JSONObject getTrackingData() {
            return LogbookService.this._getTrackingData();
        }

        public void stopTracking(final int endKm, final boolean privateUsage, final String purpose) {
            LogbookService.this._stopTracking(endKm, privateUsage, purpose);
        }

    }

    /**
     * Sets the flag before the widget refresh so the widget shows the stop state. It then takes a
     * wake lock, creates a fresh trip record and connects the location client. Location updates
     * begin only in onConnected, after the connection completes.
     */
    private void _startTracking(final int startKm, final boolean privateUsage, final String purpose) {
        Log.v(TAG, "Start tracking!");

        mTracking = true;
        updateWidgets();
        requestWakeLock();

        mCurrentTrip = new JSONObject();

        final int julianDay = LogbookUtils.getJulianDay(System.currentTimeMillis());
        final long startTime = System.currentTimeMillis();

        JSONObjectHelper.put(mCurrentTrip, "julian_day", julianDay);

        JSONObjectHelper.put(mCurrentTrip, "start_km", startKm);

        // Usage is stored as 1 or 0 rather than as a boolean.
        JSONObjectHelper.put(mCurrentTrip, "private_usage", privateUsage ? 1 : 0);

        JSONObjectHelper.put(mCurrentTrip, "purpose", purpose);

        JSONObjectHelper.put(mCurrentTrip, "start_time", startTime);

        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    private boolean _isTracking() {
        return mTracking;
    }

    private JSONObject _getTrackingData() {
        return mCurrentTrip;
    }

    /**
     * Must follow _startTracking, which creates mGoogleApiClient and mCurrentTrip. The goal comes
     * from the client's last known fix if the client is connected, otherwise from the latest
     * received fix. If neither exists, no goal keys are written.
     */
    private void _stopTracking(final int endKm, final boolean privateUsage, final String purpose) {
        Log.v(TAG, "Stop tracking!");

        mTracking = false;
        updateWidgets();
        releaseWakeLock();

        final Location lastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        if (lastLocation != null) {
            JSONObjectHelper.put(mCurrentTrip, "goal_lat", lastLocation.getLatitude());
            JSONObjectHelper.put(mCurrentTrip, "goal_lng", lastLocation.getLongitude());
        } else if (mCurrentLocation != null) {
            JSONObjectHelper.put(mCurrentTrip, "goal_lat", mCurrentLocation.getLatitude());
            JSONObjectHelper.put(mCurrentTrip, "goal_lng", mCurrentLocation.getLongitude());
        }

        // The distance comes from the odometer and overwrites the GPS estimate. For example,
        // start_km 1000 and endKm 1042 give 42.
        final int drivenKilometers = endKm - mCurrentTrip.optInt("start_km");
        JSONObjectHelper.put(mCurrentTrip, "driven_km", drivenKilometers);

        JSONObjectHelper.put(mCurrentTrip, "private_usage", privateUsage ? 1 : 0);

        JSONObjectHelper.put(mCurrentTrip, "purpose", purpose);

        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();

        // Reset so the next widget refresh shows only the stored odometer.
        mDrivenKm = 0;

        stopSelf();
    }

    private void requestWakeLock() {
        // Repeated calls hold a single lock. Because release clears the field, a later request
        // creates a new lock.
        if (mWakeLock == null) {
            final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Logbook");
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Redraws every instance of the widget. The odometer comes from preferences, plus the live
     * mDrivenKm while tracking: 12000 stored and 35 driven shows "12035 Km".
     */
    private void updateWidgets() {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        final ComponentName thisWidget = new ComponentName(this, LogbookWidgetProvider.class);

        final RemoteViews views = new RemoteViews(getPackageName(), R.layout.logbook_widget);
        int kmStart = mLogbookPreferences.getInt(KEY_CURRENT_KM, 0);

        if (mTracking) {
            views.setImageViewResource(R.id.logbook_widget_button, R.drawable.widget_icon_stop);
            views.setTextViewText(R.id.logbook_widget_word, getString(R.string.logbook_stop_trip));
            views.setViewVisibility(R.id.logbook_widget_progress, View.VISIBLE);

            if (mDrivenKm > 0) {
                kmStart += mDrivenKm;
            }

            views.setImageViewBitmap(R.id.logbook_widget_km_start, getKmBitmap(kmStart));

        } else {
            views.setImageViewResource(R.id.logbook_widget_button, R.drawable.widget_icon_start);
            views.setTextViewText(R.id.logbook_widget_word, getString(R.string.logbook_start_trip));
            views.setViewVisibility(R.id.logbook_widget_progress, View.INVISIBLE);

            views.setImageViewBitmap(R.id.logbook_widget_km_start, getKmBitmap(kmStart));
        }

        final Intent clickIntent = new Intent(getApplicationContext(), LogbookWidgetProvider.class);
        clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(thisWidget));
        // False here is the value onStartCommand treats as a toggle request.
        clickIntent.putExtra(KEY_WIDGET_UPDATE_ONLY, false);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0, so the widget IDs stay current.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.logbook_widget_button, pendingIntent);
        views.setOnClickPendingIntent(R.id.logbook_widget_layout, getPendingIntent(LogbookActivity.class));

        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private PendingIntent getPendingIntent(final Class<?> targetInstance) {
        final Intent logbookIntent = new Intent(this, targetInstance);
        logbookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        logbookIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        logbookIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        logbookIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        final Intent dashboardIntent = new Intent(this, DashboardActivity.class);

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? PendingIntent.getActivity(this, 0, logbookIntent, 0)
                : PendingIntent.getActivities(this, 0, new Intent[] {
                    dashboardIntent, logbookIntent
                }, 0);
    }

    /**
     * The widget shortcut for a trip, always recorded as private usage with no purpose. When
     * stopping, endKm is start_km plus the GPS estimate: 12000 plus 35 gives 12035, which is saved
     * as the new odometer, and _stopTracking then recomputes driven_km as 35. When starting, the
     * stored odometer is the start value.
     */
    private void toggleTracking() {
        if (mTracking) {
            final JSONObject trackingData = _getTrackingData();

            final int startKm = trackingData.optInt("start_km");
            final int drivenKm = trackingData.optInt("driven_km");
            final int endKm = startKm + drivenKm;

            mLogbookPreferences.edit().putInt(KEY_CURRENT_KM, endKm).apply();

            _stopTracking(endKm, true, null);

            // This is the same object as trackingData, since _stopTracking changes mCurrentTrip in
            // place without clearing it.
            final JSONObject trip = _getTrackingData();
            saveTripInDatabase(trip);
        } else {
            final int startKm = mLogbookPreferences.getInt(KEY_CURRENT_KM, 0);
            _startTracking(startKm, true, null);

            Toast.makeText(this, R.string.logbook_notification_tracking, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders the reading into a bitmap sized to the measured text width and the text size. The
     * baseline sits on the bottom edge because drawText is called at y equal to the height.
     * ALPHA_8 keeps only coverage, not the paint colour.
     */
    private Bitmap getKmBitmap(final int kmValue) {
        final String text = String.valueOf(kmValue) + " Km";

        final int textSize = getResources().getDimensionPixelSize(R.dimen.logbook_km_large);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(TypefaceUtils.getSemibold(this));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(getResources().getColor(R.color.navigation_button_normal));

        paint.setTextSize(textSize);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        final Bitmap image = Bitmap.createBitmap(bounds.right, textSize, Bitmap.Config.ALPHA_8);
        final Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, image.getHeight(), paint);

        return image;
    }

    /**
     * Missing keys read back as NaN from optDouble and as an empty string from optString, and
     * coordinates pass through writeE6FromDouble. After the insert, the backup manager is told
     * data changed. The goal name is then left to AddressService, identified by the last path
     * segment of the new row's URI.
     */
    private void saveTripInDatabase(final JSONObject trackingInformation) {
        final int julianDay = trackingInformation.optInt("julian_day");
        final int startKm = trackingInformation.optInt("start_km");
        final int drivenKm = trackingInformation.optInt("driven_km");
        final double startLatPosition = trackingInformation.optDouble("start_lat");
        final double startLngPosition = trackingInformation.optDouble("start_lng");
        final double goalLatPosition = trackingInformation.optDouble("goal_lat");
        final double goalLngPosition = trackingInformation.optDouble("goal_lng");
        final String startPositionName = trackingInformation.optString("start_name");
        final int privateUsage = trackingInformation.optInt("private_usage");
        final String purpose = trackingInformation.optString("purpose");
        final long startTime = trackingInformation.optLong("start_time");

        final ContentValues values = new ContentValues();
        values.put("julian_day", julianDay);
        values.put("start_time", startTime);
        values.put("start_lat", LogbookUtils.writeE6FromDouble(startLatPosition));
        values.put("start_lng", LogbookUtils.writeE6FromDouble(startLngPosition));
        values.put("start_name", startPositionName);
        values.put("start_km", startKm);
        values.put("goal_lat", LogbookUtils.writeE6FromDouble(goalLatPosition));
        values.put("goal_lng", LogbookUtils.writeE6FromDouble(goalLngPosition));
        values.put("driven_km", drivenKm);
        values.put("private_usage", privateUsage);
        values.put("purpose", purpose);

        final ContentResolver resolver = getContentResolver();
        Log.v(TAG, "Inserting: " + values.toString());
        final Uri result = resolver.insert(LogbookProvider.TRACKS_URI, values);

        final BackupManager backupManager = new BackupManager(this);
        backupManager.dataChanged();

        Toast.makeText(this, R.string.logbook_details_alert_saved, Toast.LENGTH_SHORT).show();

        final Intent intent = new Intent(this, AddressService.class);
        // Raw doubles are sent here, not the E6 values stored in the row.
        intent.putExtra("goal_lat", goalLatPosition);
        intent.putExtra("goal_lng", goalLngPosition);
        intent.putExtra(COL_URI_ID, result.getLastPathSegment());
        startService(intent);
    }

    /**
     * Reverse-geocodes whatever mCurrentLocation holds when the background work runs. Back on the
     * main thread it sets start_name only if a trip still lacks one, then clears the field so a
     * later fix can retry.
     */
    private class GeocoderTask extends AsyncTask<Void, Void, Address> {

        @Override
        protected Address doInBackground(final Void... params) {
            final Geocoder geocoder = new Geocoder(LogbookService.this);
            return LogbookUtils.getAddress(geocoder, mCurrentLocation);
        }

        @Override
        protected void onPostExecute(final Address result) {
            if (mCurrentTrip != null) {
                if (!mCurrentTrip.has("start_name")) {
                    JSONObjectHelper.put(mCurrentTrip, "start_name", LogbookUtils.formatAddress(result));
                }
            }

            mGeocoderTask = null;
        }

    }

    /**
     * Straight-line distance from the trip's start coordinates to the newest fix, computed by
     * LogbookUtils.getDistance. It is 0 when there is no trip or no start coordinates yet.
     */
    private class DistanceCalculator extends AsyncTask<Void, Void, Integer> {

        public DistanceCalculator() {
        }

        @Override
        protected Integer doInBackground(final Void... params) {
            int drivenKilometers = 0;
            if (mCurrentTrip == null) {
                drivenKilometers = 0;
            } else {
                if (mCurrentTrip.has("start_lat") && mCurrentTrip.has("start_lng")) {
                    final double startLatPosition = mCurrentTrip.optDouble("start_lat");
                    final double startLngPosition = mCurrentTrip.optDouble("start_lng");
                    final double currentLatPosition = mCurrentLocation.getLatitude();
                    final double currentLngPosition = mCurrentLocation.getLongitude();

                    drivenKilometers = LogbookUtils.getDistance(startLatPosition, startLngPosition, currentLatPosition,
                            currentLngPosition);
                }
            }

            return drivenKilometers;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // The result becomes both driven_km and the widget's live addition to the odometer.
            if (mCurrentTrip != null) {
                JSONObjectHelper.put(mCurrentTrip, "driven_km", result);
                mDrivenKm = result;

                updateWidgets();
            }

            mDistanceCalulatorTask = null;

            // Sent on every completion, even when no trip is active.
            final Intent intent = new Intent();
            intent.setAction(LogbookService.ACTION_NOTIFY);
            sendBroadcast(intent);
        }

    }

}
