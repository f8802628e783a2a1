package de.daldazo.servicenative.intermediate;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.MenuItemValidator;
import de.daldazo.servicenative.flash.FlashActivity;
import de.daldazo.servicenative.utils.FlurryHelper;

/**
 * Shows the extras screen and hides the flash fragment when MenuItemValidator rejects
 * FlashActivity. It also times the visible period as a Flurry event between onStart and onStop.
 */
public class ExtrasActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.intermediate_extras);
        
        mActionBar.setTitle(R.string.intermediate_extras_title);
        
        if (!MenuItemValidator.validate(getApplicationContext(), FlashActivity.class.getName())) {
        	FragmentManager fragmentManager = getFragmentManager();
			// The fragment comes from the layout set above, so this lookup must follow
			// setContentView.
			Fragment flashFragment = fragmentManager.findFragmentById(R.id.flash_fragment);
			if (flashFragment != null) {
				// commitAllowingStateLoss commits even after state has been saved; a hide lost
				// that way is redone on the next onCreate, because the check runs again.
				fragmentManager.beginTransaction()
					.hide(flashFragment)
					.commitAllowingStateLoss();
			}
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryHelper.logEvent(this, R.string.flurry_tools);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryHelper.stopEventLog(this, R.string.flurry_tools);
	}
}
