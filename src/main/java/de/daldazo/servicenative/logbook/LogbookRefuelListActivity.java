/*
 * Shows the refuel list by placing a LogbookRefuelListFragment into the container view and setting
 * the action bar title.
 */
package de.daldazo.servicenative.logbook;

import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;

public class LogbookRefuelListActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_refuel_list_activity_layout);

        LogbookRefuelListFragment fragment = new LogbookRefuelListFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		mActionBar.setTitle(R.string.logbook_refuel_list_title);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed finishes the activity, this turns off the exit
        // animation.
        overridePendingTransition(0, 0);
    }
}
