/*
 * A confirmation dialog for stopping the parking timer. Choosing yes cancels pending alarms and
 * notifications through TimerManager and stores 0 as the timer millis; choosing no only dismisses
 * it.
 */
package de.daldazo.servicenative.parking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;

public class CancelTimerDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here so onClick can write to the app's shared preference file.
		mPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.parking_timer_dialog_stop_title)
		.setMessage(R.string.parking_timer_dialog_stop_message)
		.setPositiveButton(R.string.common_yes, this)
		.setNegativeButton(R.string.common_no, null);

		return b.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button has this listener, so which is not checked.
		TimerManager.cancelPendingAlarms(getActivity());
		TimerManager.cancelNotifications(getActivity());
		// apply() commits in the background without blocking the UI thread.
		mPrefs.edit().putLong(TimerManager.SP_KEY_PARKING_TIMER_MILLIS, 0).apply();
	}

}
