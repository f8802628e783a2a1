/*
 * Collects the settings for a new trip or for a trip being resumed: name, photo album flag, means
 * of transport and car. These are stored in shared preferences, where other trip screens read
 * them. An "id" extra marks editing; in that case the done button stores the settings and asks the
 * bound GPSTrackerService to resume tracking, and otherwise it stores them and opens
 * TripMapActivity. The service is bound in onStart and unbound in onStop. Means of transport is
 * kept as the index of the selected child of the radio group, and only the car choice shows the
 * car selection fragment.
 */
package de.daldazo.servicenative.tour;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.CarSelectionFragment;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.services.geo.GPSTrackerService;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.util.Date;

public class TripSettingsActivity extends BaseActivity implements View.OnClickListener, ServiceConnection {

    /**
     * Preference keys shared with other screens; TripMapActivity reads the album flag when a photo
     * is handled.
     */
    public static final String SP_KEY_TRIP_ALBUM = "sp_key_trip_album";
    public static final String SP_KEY_TRIP_MEANS_OF_TRANSPORTATION = "sp_key_trip_MoT";
    public static final String SP_KEY_TRIP_NAME = "sp_key_trip_name";
    public static final String SP_KEY_TRIP_CAR = "sp_key_trip_car";

    /**
     * True when the intent carries an "id" extra other than -1.
     */
    private boolean mIsEditing;
    private EditText mTxtName;
    private CheckBox mChkAlbum;
    private CarSelectionFragment mCarSelection;
    private SharedPreferences mPrefs;
    /**
     * Null until onServiceConnected runs, and set back to null in onStop and
     * onServiceDisconnected.
     */
    private GPSTrackerService.Binder mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_settings);
        mActionBar.setTitle(R.string.trips_settings_title);

        mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

        mTxtName = (EditText) findViewById(R.id.name);
        mChkAlbum = (CheckBox) findViewById(R.id.chk_album);
        mCarSelection = (CarSelectionFragment) getFragmentManager().findFragmentById(R.id.carSelection);

        TextView doneButton = (TextView) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(this);
        findViewById(R.id.radio_car).setOnClickListener(this);
        findViewById(R.id.radio_bike).setOnClickListener(this);
        findViewById(R.id.radio_pedes).setOnClickListener(this);

        // check if we are editing an existing trip (resuming) or setting up a new one
        mIsEditing = getIntent().getLongExtra("id", -1) != -1;

        if (mIsEditing) {
            doneButton.setText(R.string.trips_settings_button_resume_trip);
        }

        TextView photo = (TextView) findViewById(R.id.photo_trip);

        TypefaceUtils.setSemibold(doneButton);
        TypefaceUtils.setBook(mTxtName, photo);

        // loaded once, so that coming back to the screen keeps what was entered
        loadSettings();
    }

    @Override
    public void onClick(View v) {

        // All three transport buttons share one handler.
        switch (v.getId()) {
            case R.id.radio_car:
            case R.id.radio_bike:
            case R.id.radio_pedes:
                setMeansOfTransportation(v);
                break;
            case R.id.doneButton:

                if (mIsEditing) {
                    resumeTrip();
                } else {
                    startTripMap();
                }

                break;
        }
    }

    private void setMeansOfTransportation(View v) {

        // All three are cleared before the clicked view is selected, so exactly one of them ends
        // up selected.
        findViewById(R.id.radio_car).setSelected(false);
        findViewById(R.id.radio_bike).setSelected(false);
        findViewById(R.id.radio_pedes).setSelected(false);
        v.setSelected(true);

        if (v.getId() == R.id.radio_car) {
            mCarSelection.getView().setVisibility(View.VISIBLE);
        } else {
            mCarSelection.getView().setVisibility(View.GONE);
        }
    }

    /**
     * The index matches what getTransportationInt stores; for example, a stored 1 selects the
     * second child of radio_group.
     */
    private void setMeansOfTransportation(int index) {

        ViewGroup radioGroup = (ViewGroup) findViewById(R.id.radio_group);
        setMeansOfTransportation(radioGroup.getChildAt(index));
    }

    @Override
    public void onBackPressed() {

        if (mIsEditing) {
            // no meddling with sharedPreferences in this case
            super.onBackPressed();
        } else {
            // if not editing, meaning creating a new trip, always go back to the list

            Intent intent = new Intent(this, TripListActivity.class);
            startActivity(intent);

            finish();
        }
    }

    private void resumeTrip() {

        // Settings are saved first; if the service has not connected yet, tracking is not resumed,
        // but the screen still finishes.
        storeSettings();

        if (mService != null) {
            mService.resumeTracking();
        }

        finish();
    }

    private void startTripMap() {
        storeSettings();

        // The intent carries no "id", so the map opens without a track until the control fragment
        // reports one.
        Intent intent = new Intent(this, TripMapActivity.class);
        startActivity(intent);

        finish();
    }

    private void storeSettings() {
        SharedPreferences.Editor edit = mPrefs.edit();

        edit.putBoolean(SP_KEY_TRIP_ALBUM, mChkAlbum.isChecked());
        edit.putInt(SP_KEY_TRIP_MEANS_OF_TRANSPORTATION, getTransportationInt());
        edit.putString(SP_KEY_TRIP_NAME, mTxtName.getText().toString());
        edit.putLong(SP_KEY_TRIP_CAR, mCarSelection.getLongDetail("_id"));

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        edit.apply();

    }

    /**
     * Returns the index of the first selected child, or 0 if none is selected; with the second
     * button selected, the result is 1.
     */
    private int getTransportationInt() {
        ViewGroup radioGroup = (ViewGroup) findViewById(R.id.radio_group);
        int i = 0;

        for (i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i).isSelected()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Load settings from preferences
     */
    private void loadSettings() {
        // Defaults are an unchecked album and index 0, the first child of the radio group.
        mChkAlbum.setChecked(mPrefs.getBoolean(SP_KEY_TRIP_ALBUM, false));
        setMeansOfTransportation(mPrefs.getInt(SP_KEY_TRIP_MEANS_OF_TRANSPORTATION, 0));

        if (mIsEditing) {
            // while editing, the stored name of the current trip is shown
            mTxtName.setText(mPrefs.getString(SP_KEY_TRIP_NAME, ""));
        } else {
            // Builds the default title from today's date in the device's date format.
            String date = DateFormat.getDateFormat(this).format(new Date());
            String defaultTitle = getString(R.string.trips_default_title_s, date);
            mTxtName.setText(defaultTitle);
        }

        // always set the cursor to the end so it doesn't start from the beginning
        mTxtName.setSelection(mTxtName.getText().length());

        // Any exception while restoring the car is swallowed, which leaves the fragment's own
        // selection in place.
        try {
            long carId = mPrefs.getLong(SP_KEY_TRIP_CAR, -1);

            if (carId > -1) {
                mCarSelection.setToCarId(carId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the binder of the tracker service once it is connected
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = (GPSTrackerService.Binder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent serviceIntent = new Intent(this, GPSTrackerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);

        FlurryHelper.logEvent(this, R.string.flurry_my_trips);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // bound in onStart, whether or not the service has connected yet
        unbindService(this);
        // Cleared here because onServiceDisconnected is not called on a normal unbind.
        mService = null;

        FlurryHelper.stopEventLog(this, R.string.flurry_my_trips);
    }

}
