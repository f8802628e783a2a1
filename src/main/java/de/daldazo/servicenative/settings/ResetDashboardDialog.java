/*
 * Confirmation dialog for resetting the dashboard. Its title and message come from the fragment
 * arguments under TITLE and MESSAGE. Only the reset button has a listener, which calls
 * DashboardActivity.resetDashboard with the hosting activity; cancel just dismisses the dialog.
 */
package de.daldazo.servicenative.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.DashboardActivity;

public class ResetDashboardDialog extends DialogFragment implements DialogInterface.OnClickListener
{
	/**
	 * Fragment-manager tag under which SettingsActivity shows this dialog.
	 */
	public static final String TAG = "de.daldazo.servicenative.TAG.RESET_DASHBOARD_DIALOG";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// getArguments() is read directly, so the fragment must be created with an arguments
		// bundle, as Fragment.instantiate in SettingsActivity does.
		alertDialogBuilder.setTitle(getArguments().getString(TITLE)).setMessage(getArguments().getString(MESSAGE))
				.setPositiveButton(R.string.settings_dialog_reset_dashboard_button_reset, this).setNegativeButton(R.string.common_cancel, null);
		return alertDialogBuilder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			// Only the positive button is handled; other button values fall through and do
			// nothing.
			case Dialog.BUTTON_POSITIVE:
			{
				resetDashboard();
				break;
			}
		}
	}

	private void resetDashboard()
	{
		DashboardActivity.resetDashboard(getActivity());
	}
}
