/*
 * Settings screen with two entries. The first is an analytics checkbox whose state is stored in
 * the shared preference file under analytics_activate. The second is a reset-dashboard row that
 * opens ResetDashboardDialog. onCreate inflates the layout, wires the listeners in findViews, and
 * then restores the checkbox from the stored preference.
 */
package de.daldazo.servicenative.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

import org.json.JSONArray;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private static final String KEY_ANALYTICS_ACTIVATE = "analytics_activate";

	private View mPushBottomDivider;
	private CheckBox mAnalyticsCheckBox;
	private LinearLayout mResetDashboardLayout;
	private JSONArray mChannelsArray;

	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mActionBar.setTitle(R.string.settings_edit_settings_title);

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

		findViews();
		// Must come after findViews, because it uses mAnalyticsCheckBox and relies on its listener
		// already being set.
		showFlurrySetting();
	}

	private void findViews()
	{
		mResetDashboardLayout = (LinearLayout) findViewById(R.id.reset_dashboard_layout);
		mResetDashboardLayout.setOnClickListener(this);

		mAnalyticsCheckBox = (CheckBox) findViewById(R.id.activate_analytics);
		mAnalyticsCheckBox.setOnCheckedChangeListener(this);

		TextView analyticsTitle = (TextView) findViewById(R.id.title_analytics);
		TextView analyticsMessage = (TextView) findViewById(R.id.message_analytics);
		TextView resetDashboardTitle = (TextView) findViewById(R.id.title_reset_dashboard);

		TypefaceUtils.setBook(analyticsTitle, analyticsMessage, resetDashboardTitle);
	}


	/**
	 * Restores the Flurry setting.
	 */
	private void showFlurrySetting()
	{
		// Defaults to true when the key has never been written, so analytics starts enabled.
		boolean isActive = mPrefs.getBoolean(KEY_ANALYTICS_ACTIVATE, true);
		// Writes the value back so that the key is stored even on the first visit.
		enableAnalytics(isActive);
		// The listener is already attached, so if this changes the box's state, onCheckedChanged
		// writes the same value a second time.
		mAnalyticsCheckBox.setChecked(isActive);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.activate_analytics:
				enableAnalytics(isChecked);
				break;
		}
	}

	/**
	 * Enable/disable analytics.
	 */
	private void enableAnalytics(boolean isChecked)
	{
		// apply() updates the in-memory preferences at once and writes to disk in the background.
		mPrefs.edit().putBoolean(KEY_ANALYTICS_ACTIVATE, isChecked).apply();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.reset_dashboard_layout:
				showResetDialog(getResources().getString(R.string.settings_dialog_reset_dashboard_title), getResources().getString(
						R.string.settings_dialog_reset_dashboard_message));
				break;
		}
	}
	
	private void showResetDialog(final String title, final String message)
	{
		// Clicks already arrive on the UI thread, and runOnUiThread runs the block immediately in
		// that case.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bundle args = new Bundle();
				args.putString(ResetDashboardDialog.TITLE, title);
				args.putString(ResetDashboardDialog.MESSAGE, message);
				// Fragment.instantiate stores args as the fragment's arguments, so the title and
				// message survive if the dialog is recreated.
				ResetDashboardDialog f = (ResetDashboardDialog)Fragment.instantiate(SettingsActivity.this, ResetDashboardDialog.class.getName(), args);
				f.show(getFragmentManager(), ResetDashboardDialog.TAG);
			}
		});
	}

}
