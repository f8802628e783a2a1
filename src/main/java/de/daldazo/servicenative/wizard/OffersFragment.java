/*
 * Wizard page for choosing the car model. The model stored in preferences prefills the
 * autocomplete field. onSave writes the chosen model's title into the active car row of the cars
 * provider, inserting a row when no active car id is stored, and then records the car id and model
 * name in preferences. The brand is also stored when the nfz_enabled resource is true.
 */
package de.daldazo.servicenative.wizard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.daldazo.servicenative.CarModel;
import de.daldazo.servicenative.CarModelAutoCompleteTextView;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;

public class OffersFragment extends WizardFragment {

    private SharedPreferences mPrefs;

	@InjectView(R.id.model) CarModelAutoCompleteTextView mModel;
    @InjectView(R.id.label_model) TextView mLabel;
    @InjectView(R.id.headline) TextView mHeader;
    @InjectView(R.id.info) TextView mInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are opened here rather than in onCreate; onViewCreated reads them right
        // after inflation.
        mPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return inflater.inflate(R.layout.wizard_offers, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);

        TypefaceUtils.setSemibold(mLabel, mModel, mHeader, mInfo);

		String model = mPrefs.getString(Constants.SP_KEY_ACTIVE_CAR_MODEL, null);
		if (model != null) mModel.setText(model);
	}
	
	@Override
	public void onSave() {
		// An empty title ends onSave without touching the database or preferences.
		CarModel carModel = mModel.getCarModel();
        String vehicleModel = carModel.title;

        // skip if empty
        if (TextUtils.isEmpty(vehicleModel)) return;

        // get car id from preferences
        Long carId = mPrefs.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1L);

        // update car in database
        ContentResolver db = getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("model", vehicleModel);

        // create new car entry
        if (carId == -1L) {
            Uri uri = db.insert(CarsContentProvider.CONTENT_URI, values);
            // The new car id is parsed from the first path segment of the Uri returned by insert.
            // It is then stored as the active car, so later saves update the same row.
            carId = Long.parseLong(uri.getPathSegments().get(0));

        // update existing entry
        } else {
            String selection = "_id=?";
            String[] selectionArgs = { String.valueOf(carId) };
            db.update(CarsContentProvider.CONTENT_URI, values, selection, selectionArgs);
        }

        // store car id
        mPrefs.edit().putLong(Constants.SP_KEY_ACTIVE_CAR_ID, carId).putString(Constants.SP_KEY_ACTIVE_CAR_MODEL, vehicleModel).apply();

        // store brand when nfz is enabled
        if (getResources().getBoolean(R.bool.nfz_enabled)) {
            // The brand is written in a separate edit after the id and model, and only when the
            // resource flag is set.
            mPrefs.edit().putString(Constants.SP_KEY_ACTIVE_CAR_BRAND, carModel.brand).apply();
        }
    }

}
