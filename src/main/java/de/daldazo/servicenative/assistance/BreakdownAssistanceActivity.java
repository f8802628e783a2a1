/*
 * Screen for breakdown assistance with a car selection, a location map, and transmit and call
 * buttons, whose work it passes to the plugin chosen by AssistancePluginFactory. Before each
 * button click it copies the current car, user and location data into the plugin, then lets the
 * plugin run validation, transmission or the call. Lifecycle calls are forwarded so the plugin's
 * transmitter listens for status broadcasts only while the screen is resumed. When the car
 * selection finishes loading, the fresh car data is handed over and the plugin may resume a flow
 * halted at validation.
 */
package de.daldazo.servicenative.assistance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.CarSelectionFragment;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.ExtLocationFragment;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakdownAssistanceActivity extends BaseActivity
        implements View.OnClickListener, CarSelectionFragment.OnLoadFinishedListener {

    private CarSelectionFragment mCarSelectionFragment;
    private ExtLocationFragment mLocationFragment;
    private AssistancePlugin mPlugin;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistance);
        mActionBar.setTitle(R.string.assistance_title);

        mPlugin = AssistancePluginFactory.getInstance(this);

        final Button transmitButton = (Button) findViewById(R.id.transmitButton);
        final Button callButton = (Button) findViewById(R.id.callButton);
        transmitButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        TypefaceUtils.setSemibold(transmitButton, callButton);

        // some plugins have transmission disabled and therefore no such button
        if (!mPlugin.isTransmissionEnabled()) {
            transmitButton.setVisibility(View.GONE);
        }

        mCarSelectionFragment = (CarSelectionFragment) getFragmentManager().findFragmentById(R.id.carButton);
        mCarSelectionFragment.setOnLoadFinishedListener(this);

        mLocationFragment = (ExtLocationFragment) getFragmentManager().findFragmentById(R.id.myLocationFragment);
        mLocationFragment.setPopupTitle(R.string.assistance_map_popup_title);

        // Lowercasing with Locale.US keeps this comparison independent of the device language.
        if ("za".equals(getString(R.string.device_country).toLowerCase(Locale.US))) {
            mLocationFragment.setAlwaysShowCoordinates(true);
        }

        // set shared preferences
        prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlugin.onResume();
        // User data is re-read on every resume, so the plugin holds what is stored at that moment.
        updateUserData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlugin.onPause();
    }

    /**
     * putOpt leaves out any key whose value is null, and readers using optString then get an empty
     * string. If building the object throws, the plugin keeps its previous car data.
     */
    private void updateCarData() {
        final String plate = mCarSelectionFragment.getStringDetail("plate");
        final String vin = mCarSelectionFragment.getStringDetail("vin");
        final String regDate = mCarSelectionFragment.getStringDetail("reg_date");
        final int modelId = mCarSelectionFragment.getIntDetail("model_id");
        final int mileage = mCarSelectionFragment.getIntDetail("mileage");

        final JSONObject car;
        try {
            car = new JSONObject();
            car.putOpt("plate", plate);
            car.putOpt("vin", vin);
            car.putOpt("reg_date", regDate);
            car.putOpt("model_id", modelId);
            car.putOpt("mileage", mileage);
            mPlugin.setCarData(car);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUserData() {
        // read from shared preference
        final String userJsonString = prefs.getString(Constants.SP_KEY_USER_DATA, "{}");
        final JSONObject userJson = JSONObjectHelper.create(userJsonString);
        mPlugin.setUserData(userJson);
    }

    private void updateLocation() {
        // get location
        mPlugin.setLocation(mLocationFragment.getLocation());
        mPlugin.setAddress(mLocationFragment.getAddress());
    }

    @Override
    public void onClick(View v) {
        // All three inputs are refreshed before dispatch, so the plugin acts on what is selected
        // at the moment of the click, not on values left from an earlier click.
        updateCarData();
        updateUserData();
        updateLocation();

        switch (v.getId()) {
            case R.id.transmitButton:
                mPlugin.handleTransmitClick();
                break;

            case R.id.callButton:
                mPlugin.handleCallClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCarSelectionFragmentLoadFinished() {
        updateCarData();
        mPlugin.resumeFlow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryHelper.logEvent(this, R.string.flurry_breakdown_service);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_breakdown_service);
    }
}
