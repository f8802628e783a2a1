/*
 * Shows the logbook list: onCreate sets the layout, puts a new LogbookListFragment into its
 * container with replace, which swaps out any fragment already there, and sets the action bar
 * title.
 */
package de.daldazo.servicenative.logbook;

import android.os.Bundle;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;

/**
 * Hosts the logbook list fragment.
 *
 */

public class LogbookListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logbook_list_activity_layout);

        LogbookListFragment logbookListFragment = new LogbookListFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, logbookListFragment).commit();
        mActionBar.setTitle(R.string.logbook_list_title);
    }
}
