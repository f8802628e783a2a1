package de.daldazo.servicenative.intermediate;

import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.FlurryHelper;

/**
 * Shows the on-the-road screen under its title, and times its visible period as a Flurry event.
 * The event starts in onStart and stops in onStop under one string resource.
 */
public class OnTheRoadActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.intermediate_ontheroad);
        
        mActionBar.setTitle(R.string.intermediate_on_the_road_title);
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryHelper.logEvent(this, R.string.flurry_on_the_road);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryHelper.stopEventLog(this, R.string.flurry_on_the_road);
	}
}
