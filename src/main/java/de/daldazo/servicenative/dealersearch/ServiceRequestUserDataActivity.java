/*
 * First step of a service request: gathers the person's title, name, mobile number, email and city
 * and passes them on to ServiceRequestActivity. onCreate binds the views, opens the shared
 * preferences and calls loadData. loadData prefills the first name, email and city from the stored
 * user data JSON and fills the title spinner. onContinueClick checks that every field is filled,
 * then sends the values as extras under ServiceRequestActivity's keys.
 */
package de.daldazo.servicenative.dealersearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.ResourceArrayAdapter;
import de.daldazo.servicenative.font.TypefaceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServiceRequestUserDataActivity extends BaseActivity {

	@InjectView(R.id.title) Spinner title;
	@InjectView(R.id.firstName) TextView firstName;
	@InjectView(R.id.lastName) TextView lastName;
	@InjectView(R.id.mobile1) TextView mobileNr1;
	@InjectView(R.id.mobile2) TextView mobileNr2;
	@InjectView(R.id.mobile3) TextView mobileNr3;
	@InjectView(R.id.email) TextView email;
	@InjectView(R.id.city) TextView city;
	@InjectView(R.id.nextBtn) Button nextButton;
	/**
	 * Set in onCreate before loadData, which is its only reader here.
	 */
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealersearch_service_request_user_data);
		ButterKnife.inject(this);
		mActionBar.setTitle(R.string.service_service_request_header);
		prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		TypefaceUtils.setSemibold(nextButton);
		loadData();
	}

	@OnClick(R.id.nextBtn)
	public void onContinueClick(View v) {

		// All eight inputs are required, including each of the three mobile parts; a single toast
		// covers any blank field.
		if( title.getSelectedItem().toString().isEmpty()	||
			firstName.getText().toString().isEmpty() 		||
			lastName.getText().toString().isEmpty() 		||
			mobileNr1.getText().toString().isEmpty()		||
			mobileNr2.getText().toString().isEmpty()		||
			mobileNr3.getText().toString().isEmpty()		||
			email.getText().toString().isEmpty() 			||
			city.getText().toString().isEmpty() ) {
			Toast.makeText(getBaseContext(), getString(R.string.service_service_request_error_missing_fields), Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, ServiceRequestActivity.class);
			// The dealer name is not entered on this screen but copied from its own incoming
			// intent.
			i.putExtra(ServiceRequestActivity.EXTRA_KEY_DEALER_NAME, getIntent().getStringExtra(ServiceRequestActivity.EXTRA_KEY_DEALER_NAME));
			i.putExtra(ServiceRequestActivity.EXTRA_KEY_TITLE, title.getSelectedItem().toString());
			i.putExtra(ServiceRequestActivity.EXTRA_KEY_FIRST_NAME, firstName.getText().toString());
			i.putExtra(ServiceRequestActivity.EXTRA_KEY_LAST_NAME, lastName.getText().toString());
			// The three parts are joined with no separator, so 0151, 234 and 5678 become
			// 01512345678.
			i.putExtra(ServiceRequestActivity.EXTRA_KEY_MOBILE, mobileNr1.getText().toString() + mobileNr2.getText().toString() + mobileNr3.getText().toString());
			i.putExtra(ServiceRequestActivity.EXTRA_KEY_EMAIL, email.getText().toString());
			i.putExtra(ServiceRequestActivity.EXTRA_KEY_CITY,city.getText().toString());
			startActivity(i);
		}
	}

	private void fillTitleSpinner() {

		ResourceArrayAdapter adapter = new ResourceArrayAdapter(this, R.array.form_titles);
		title.setAdapter(adapter);
	}

	private void loadData() {
		String userdata = prefs.getString(Constants.SP_KEY_USER_DATA,"");
		// If the stored value is not a JSON object, the JSONException is caught, the fields keep
		// their layout contents, and fillTitleSpinner still runs afterward.
		try {
			JSONObject json = new JSONObject(new JSONTokener(userdata));
			// optString yields an empty string for a missing key. The stored name goes into the
			// first-name field only, and the last name is left for the user to fill in.
			String jName = json.optString("name");
			String jEmail = json.optString("email");
			String jCity = json.optString("city");
			firstName.setText(jName);
			email.setText(jEmail);
			city.setText(jCity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fillTitleSpinner();
	}
}
