/*
 * Wraps the activity's custom action bar view, exposing its title text and menu toggle, and keeps
 * a brand-dependent icon beside the title in step with shared preferences. The owner must call
 * onResume and onPause, which refresh the icon and register or unregister the preference listener;
 * BaseActivity does this. Once setNavbarIconResource is called, the automatic icon is no longer
 * applied.
 */
package de.daldazo.servicenative;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

public class ActionBarHelper implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Activity mActivity;
    private final SharedPreferences mPrefs;

    private final View mMenuToggle;
    private final TextView mHeaderText;

    /**
     * Set when a caller picks an icon explicitly and never reset, so later brand changes leave
     * that icon in place for the life of this helper.
     */
    private boolean mNavbarIconChangedByUser;

    public ActionBarHelper(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

        ActionBar actionBar = activity.getActionBar();
        // With no action bar both views stay null. showMenuToggle tolerates that, while the other
        // view methods expect an action bar.
        if (actionBar == null) {
            mMenuToggle = null;
            mHeaderText = null;
        } else {
            mMenuToggle = actionBar.getCustomView().findViewById(R.id.menu_toggle);
            mHeaderText = (TextView) actionBar.getCustomView().findViewById(android.R.id.title);
        }
    }

    public void showMenuToggle(View.OnClickListener listener) {
        if (mMenuToggle != null) {
            mMenuToggle.setVisibility(View.VISIBLE);
            mMenuToggle.setOnClickListener(listener);
        }
    }


    public void onResume() {
        updateIcon();
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setNavbarIconResource(int resId) {
        mNavbarIconChangedByUser = true;
        mHeaderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * Does nothing unless nfz_enabled is true. Brand "C", in any case, selects the vwn icon. Any
     * other value, or a missing key (default "V"), selects the vw icon.
     */
    private void updateIcon() {
        if (!mNavbarIconChangedByUser) {
            if (mActivity.getResources().getBoolean(R.bool.nfz_enabled)) {
                if (mPrefs.getString(Constants.SP_KEY_ACTIVE_CAR_BRAND, "V").equalsIgnoreCase("C")) {
                    mHeaderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vwn_icon_navbar, 0);
                } else {
                    mHeaderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vw_icon_navbar, 0);
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the active-brand key refreshes the icon. Other keys are ignored.
        if (Constants.SP_KEY_ACTIVE_CAR_BRAND.equals(key)) {
            updateIcon();
        }
    }

    public void setTitle(int resId) {
        mHeaderText.setText(resId);
    }

    public void setTitle(CharSequence text) {
        mHeaderText.setText(text);
    }
}
