/*
 * Routes to the trip map or the trip list by binding to GPSTrackerService and asking for its
 * tracking state. Once connected, a trip in progress opens TripMapActivity with the tracked id,
 * any other state opens TripListActivity, and this activity finishes. The binding is released in
 * onDestroy.
 */
package de.daldazo.servicenative.tour;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.services.geo.GPSTrackerService;
import de.daldazo.servicenative.services.geo.MockGpsProvider;
import de.daldazo.servicenative.utils.FlurryHelper;

public class TourProxyActivity extends Activity implements ServiceConnection {

    /**
     * Set only while the service is connected; null after a disconnect.
     */
    private GPSTrackerService.Binder mServiceGPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent serviceIntent = new Intent(this, GPSTrackerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the connection callback,
        // and with it the navigation, happens even when no trip is active.
        bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);

        // This only informs the user; nothing here changes which positions are used.
        if (MockGpsProvider.hasPermission(this)) {
            Toast.makeText(this, "Will use mocked GPS positions for Trip testing!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // bound in onCreate, whether or not the service has connected yet
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mServiceGPS = (GPSTrackerService.Binder) service;

        Intent intent;
        // Example: state 1 with track id 42 opens TripMapActivity with "id" 42, while any other
        // state, such as 0, opens the list without an extra.
        switch (mServiceGPS.getTrackingState()) {
        // tracking states 1 and 2 mean a trip is currently in progress
        case 1:
        case 2:
            intent = new Intent(this, TripMapActivity.class);
            intent.putExtra("id", mServiceGPS.getTrackId());
            break;
        default:
            intent = new Intent(this, TripListActivity.class);
            break;
        }
        startActivity(intent);

        // Finishing here takes this activity off the back stack, so Back from the opened screen
        // does not return to it.
        finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServiceGPS = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.logEvent(this, R.string.flurry_my_trips);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryHelper.stopEventLog(this, R.string.flurry_my_trips);
    }

}
