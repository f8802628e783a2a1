package de.daldazo.servicenative.mycar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.CalendarUtils;

/**
 * Offers to add a reminder for a date ("MMMM yyyy") to the user's calendar.
 */
public class CalendarEntryDialog extends DialogFragment implements DialogInterface.OnClickListener {

	public static final String ARG_TITLE = "calendar_entry_title";
	public static final String ARG_MESSAGE = "dialog_message";
	public static final String ARG_DATE = "date_string";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(ARG_MESSAGE))
				.setPositiveButton(R.string.common_yes, this)
				.setNegativeButton(R.string.common_no, null)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Bundle args = getArguments();
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, args.getString(ARG_TITLE));
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
				CalendarUtils.calculateCalendarEntryFromString(args.getString(ARG_DATE)));
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("CalendarEntryDialog", "No calendar app", e);
		}
	}
}
