package de.daldazo.servicenative.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ErrorDialogFragment extends DialogFragment {
	/**
	 * Used for both the resolution and the error dialog, so the activity gets either result under
	 * this one request code.
	 */
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	public static final String ARGUMENT_ERROR_CODE = "ARGUMENT_ERROR_CODE";

	private int mErrorCode = Integer.MIN_VALUE;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// Saved state wins over the arguments after recreation; if neither holds the key, the
			// code stays Integer.MIN_VALUE.
			mErrorCode = getArguments().getInt(ARGUMENT_ERROR_CODE, mErrorCode);
		} else {
			mErrorCode = savedInstanceState.getInt(ARGUMENT_ERROR_CODE, mErrorCode);
		}
		// Get the error dialog from Google Play services
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(mErrorCode, getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
		// With no dialog for this code, showing is turned off so the fragment can return null
		// without the framework showing a dialog.
		if (errorDialog == null) {
			// Google Play services has no dialog for this error, so the fragment shows none
			setShowsDialog(false);
		}
		return errorDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARGUMENT_ERROR_CODE, mErrorCode);
	}

	public static void onConnectionFailure(Activity activity, ConnectionResult connectionResult) {
		// If the result has an error there is a problem.
		if (connectionResult.hasResolution()) {
			// If the resolution intent cannot be sent, the error dialog is shown instead.
			try {
				// Try to resolve the error based on the included resolution.
				connectionResult.startResolutionForResult(activity, CONNECTION_FAILURE_RESOLUTION_REQUEST);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				showErrorDialog(activity, connectionResult.getErrorCode());
			}
		} else {
			// No resolution, so show an error dialog.
			showErrorDialog(activity, connectionResult.getErrorCode());
		}
	}
	
	private static void showErrorDialog(Activity activity, int errorCode) {
		Bundle args = new Bundle();
		args.putInt(ARGUMENT_ERROR_CODE, errorCode);
		ErrorDialogFragment dialogFragment = 
				(ErrorDialogFragment) instantiate(activity, ErrorDialogFragment.class.getName(), args);
		dialogFragment.show(activity.getFragmentManager(), ErrorDialogFragment.class.getName());
	}

}
