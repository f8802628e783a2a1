/*
 * Wizard page that collects the user's name, phone number and vehicle identification number.
 * onCreate reads the stored user data and the active car id from shared preferences, and
 * onViewCreated binds and prefills the views. When a car id exists, the VIN is then loaded
 * asynchronously from the cars provider. onSave writes name and phone back into the user JSON and
 * the VIN into the car row, creating the row and recording its id when no active car exists yet.
 * Tapping the VIN field's drawable shows an explanatory dialog.
 */
package de.daldazo.servicenative.wizard;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;

import net.cynelin.widgets.text.ClickableTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistanceFragment extends WizardFragment implements LoaderManager.LoaderCallbacks<Cursor>, ClickableTextView.DrawableClickListener {

	SharedPreferences mPrefs;
	JSONObject mUser;
	/**
	 * A value of -1 means there is no active car; onSave replaces it with the id of a newly
	 * inserted row.
	 */
	Long mCarId;
	
	@InjectView(R.id.name) TextView mName;
	@InjectView(R.id.phone) TextView mPhone;
	@InjectView(R.id.vin) ClickableTextView mVin;

	@InjectView(R.id.label) TextView mLabel;
    @InjectView(R.id.headline) TextView mHeader;
    @InjectView(R.id.info) TextView mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// open preferences
		mPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
		
		// read user data from preferences
		try {
			mUser = new JSONObject(mPrefs.getString(Constants.SP_KEY_USER_DATA, "{}"));
		} catch (JSONException e) {
			// Stored JSON that cannot be parsed falls back to an empty object, which onSave later
			// overwrites with only name and phone.
			mUser = new JSONObject();
		}
		
		// get car id from preferences
		mCarId = mPrefs.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1L);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wizard_assistance, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);

        TypefaceUtils.setSemibold(mLabel, mName, mPhone, mVin, mHeader, mInfo);
		
		mName.setText(mUser.optString("name", ""));
		mPhone.setText(mUser.optString("phone", ""));
		
		// hide if not set
		Resources res = getResources();
		// Visibility only hides a field; onSave still writes its text, which for a hidden field is
		// the prefilled stored value.
		mName.setVisibility(res.getBoolean(R.bool.assistance_needs_name) ? View.VISIBLE : View.GONE);
		mPhone.setVisibility(res.getBoolean(R.bool.assistance_needs_phone) ? View.VISIBLE : View.GONE);
		mVin.setVisibility(res.getBoolean(R.bool.assistance_needs_vin) ? View.VISIBLE : View.GONE);

		mVin.setDrawableClickListener(this);

		// fetch car data from database
		if (mCarId > -1L) getActivity().getLoaderManager().initLoader(10, null, this);
	}
	
	 @Override
    public void onSave() {

    	// store user name and phone nr
    	try {
			mUser.putOpt("phone", mPhone.getText().toString());
			mUser.putOpt("name", mName.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	mPrefs.edit().putString(Constants.SP_KEY_USER_DATA, mUser.toString()).apply();
    	
    	// get vin number
    	String vin = mVin.getText().toString();
    	// An empty VIN leaves the car table and the stored car id untouched.
    	if (!TextUtils.isEmpty(vin)) {

    		// update car in database
    		ContentResolver db = getActivity().getContentResolver();
    		ContentValues v = new ContentValues();
    		v.put("vin", vin);

    		// create new car entry
    		if (mCarId == -1L) {
                Uri uri = db.insert(CarsContentProvider.CONTENT_URI, v);
                // The new row id is taken from the first path segment of the Uri returned by
                // insert.
                mCarId = Long.parseLong(uri.getPathSegments().get(0));

    		// update existing entry
    		} else {
    			String selection = "_id=?";
    			String[] args = { String.valueOf(mCarId) };
    			db.update(CarsContentProvider.CONTENT_URI, v, selection, args);
    		}

    		// store car id
			mPrefs.edit().putLong(Constants.SP_KEY_ACTIVE_CAR_ID, mCarId).apply();

    	}
    }

	/**
	 * Loader id 10 is registered on the activity's LoaderManager, not the fragment's, and starts
	 * only when a car id exists. It selects just the vin column of that car.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = { "vin" };
        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(mCarId) };

		return new CursorLoader(getActivity(), CarsContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// If no row matches, the field keeps whatever it showed before; column 0 is vin, the only
		// projected column.
		if (c != null && c.moveToFirst()) {
			mVin.setText(c.getString(0));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	@Override
	public void onClick(ClickableTextView.DrawableClickListener.DrawablePosition target) {
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.common_ok, null)
                .setTitle(R.string.wizard_assistance_placeholder_chassis_number)
                .setMessage(R.string.wizard_assistance_info_chassis_number)
                .create()
                .show();
	}
	
}
