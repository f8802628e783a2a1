/*
 * Finishes a backend transmission when the status broadcast arrives: it closes the progress dialog
 * and lets the "id" extra decide the outcome. A nonzero id reports RESULT_SUCCESS and shows a
 * success dialog whose call-now button sends RESULT_START_CALL. An id of 0, or a missing extra,
 * goes to onError.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.Utils;

public class DefaultBackendServiceIdTransmitter extends BackendServiceIdTransmitter {

    public DefaultBackendServiceIdTransmitter(Context context, OnTransmissionListener listener) {
        super(context, listener);
    }

    @Override
    protected void handleServiceResponse(Intent intent) {
        dismissTransmittingProgressDialog();

        final int id = intent.getIntExtra("id", 0);

        // For example, a broadcast with id 42 counts as success, while one without the extra reads
        // 0 and counts as an error. Success is reported before the dialog is shown, so call-now
        // dials directly.
        if (id != 0) {
            mOnTransmissionListener.onTransmissionResult(RESULT_SUCCESS);
            final LayoutInflater inflater = Utils.getThemedInflater(mContext);
            final View innerView = inflater.inflate(R.layout.breakdown_success_dialog, null, false);

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(innerView);
            builder.setPositiveButton(R.string.assistance_dialog_common_button_call_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mOnTransmissionListener.onTransmissionResult(RESULT_START_CALL);
                }
            });
            builder.setNegativeButton(R.string.assistance_dialog_common_button_call_later, null);
            builder.show();
        }
        else {
            onError();
        }
    }

}
