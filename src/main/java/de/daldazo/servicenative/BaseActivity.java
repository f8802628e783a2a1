/*
 * Base for screens that use the custom action bar. It creates an ActionBarHelper in onCreate and
 * forwards resume and pause, so the helper's preference listener is active only in the foreground.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    protected ActionBarHelper mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar = new ActionBarHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mActionBar.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mActionBar.onPause();
    }
}
