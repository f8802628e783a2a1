/*
 * Alert dialog asking the user to turn on location services; the positive button opens the system
 * location settings and the negative button just dismisses the dialog.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class LocationEnableDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final Activity mActivity;

	public LocationEnableDialog(final Activity context) {
		super(context);

		mActivity = context;

		setTitle(R.string.common_dialog_location_services_title);
		setMessage(mActivity.getString(R.string.common_dialog_location_services_message));
		setIcon(android.R.drawable.ic_dialog_alert);
				

		setButton(BUTTON_POSITIVE, mActivity.getString(R.string.common_dialog_location_services_button_settings), this);
		// A null listener means the negative button only closes the dialog.
		setButton(BUTTON_NEGATIVE, mActivity.getString(R.string.common_cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button is registered with this listener, so which is not checked.
		mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
