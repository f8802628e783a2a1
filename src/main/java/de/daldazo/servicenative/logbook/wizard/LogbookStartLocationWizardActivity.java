/*
 * Lets the user choose where a trip started, using an ExtLocationFragment declared in the layout.
 * The fragment reports address changes to onAddressChange, which shows them in the address field.
 * onSaveClick copies the fragment's current position and formatted address into the trip JSON
 * received from the launching intent. It then hands that JSON to LogbookStartMileageWizardActivity
 * under the same extra key.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.ExtLocationFragment;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import org.json.JSONObject;

public class LogbookStartLocationWizardActivity extends BaseActivity implements ExtLocationFragment.OnAddressChangeListener {

    @InjectView(R.id.logbook_detail_address_edit) TextView mAddressEditText;
    @InjectView(R.id.logbook_wizard_save_address_btn) TypefaceTextView mSaveButton;

    /**
     * Set in onCreate from the layout and registered there as the address listener.
     */
    private ExtLocationFragment mLocationFragement;
    // Internal
    private JSONObject mJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logbook_detail_address_layout);
        ButterKnife.inject(this);

        mSaveButton.setText(getString(R.string.logbook_common_next_label));

        // The fragment must exist in logbook_detail_address_layout; if it does not, the cast
        // result is null and the next line fails.
        mLocationFragement = (ExtLocationFragment) getFragmentManager().findFragmentById(R.id.myLocationFragment);
        mLocationFragement.setOnAddressChangeListener(this);

        String jsonString = getIntent().getStringExtra(LogbookDateWizardActivity.KEY_CURRENT_TRIP);
        mJsonObject = JSONObjectHelper.create(jsonString);

        TextView headerLocation = ButterKnife.findById(this, R.id.logbook_overlay_purpose_text);
        TypefaceUtils.setBook(headerLocation, mAddressEditText);
        TypefaceUtils.setSemibold(mSaveButton);
    }

    @OnClick(R.id.logbook_wizard_save_address_btn)
    public void onSaveClick() {
        // If no location is known yet, the JSON is forwarded unchanged, so start_lat, start_lng
        // and start_name keep whatever values came in.
        if (mLocationFragement != null) {
            LatLng location = mLocationFragement.getLocation();
            Address address = mLocationFragement.getAddress();

            if (location != null) {
                JSONObjectHelper.put(mJsonObject, "start_lat", location.latitude);
                JSONObjectHelper.put(mJsonObject, "start_lng", location.longitude);
                JSONObjectHelper.put(mJsonObject, "start_name", LogbookUtils.formatAddress(address));
            }
        }
        Intent intent = new Intent(this, LogbookStartMileageWizardActivity.class);
        // The trip travels between wizard steps as a serialized string, and each step parses it
        // and serializes it again.
        intent.putExtra(LogbookDateWizardActivity.KEY_CURRENT_TRIP, mJsonObject.toString());
        startActivity(intent);
    }

    @Override
    public void onAddressChange(Address address) {
        mAddressEditText.setText(LogbookUtils.formatAddress(address));
    }
}
