/*
 * Service-section screen: onCreate sets the service_home layout and the action bar title. onStart
 * and onStop start and end a timed Flurry event, so it covers the time the screen is visible.
 */
package de.daldazo.servicenative.service;

import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.FlurryHelper;

/**
 * HomeActivity
 * <p/>
 * Home Activity of the service section.
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView (R.layout.service_home);
		mActionBar.setTitle(R.string.service_title);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.logEvent(this, R.string.flurry_service);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_service);
	}

}
