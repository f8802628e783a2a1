/*
 * Base for sending assistance data and reporting the outcome to an OnTransmissionListener through
 * the RESULT_ codes. Subclasses implement transmit and handleServiceResponse. The status receiver
 * is registered in onResume and removed in onPause, and it hands each matching broadcast to
 * handleServiceResponse. Subclasses share the progress-dialog and error-dialog helpers, and the
 * error dialog can ask the listener to start a call.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.R;

import org.json.JSONObject;

/**
 * This class fullfills the following tasks:
 * * tell whoever is interested about the outcome of data transmission (result + context if needed)
 */
public abstract class DataTransmitter {

    /**
     * Codes passed to onTransmissionResult. RESULT_START_CALL asks the listener to start the
     * hotline call rather than reporting a transmission outcome.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_START_CALL = 3;

    /** Only senders of this app hold it, so no other app can fake the outcome. */
    public static final String STATUS_PERMISSION = "de.daldazo.servicenative.permission.ASSISTANCE_STATUS";

    protected final Context mContext;
    protected IntentFilter mIntentFilter;
    protected ProgressDialog mTransmissionDialog;
    protected final OnTransmissionListener mOnTransmissionListener;

    public DataTransmitter(Context context, OnTransmissionListener onTransmissionListener) {
        mContext = context;
        mOnTransmissionListener = onTransmissionListener;

        mIntentFilter = new IntentFilter();
        // A high priority together with abortBroadcast below means that, for an ordered broadcast,
        // this receiver gets it before lower-priority receivers and stops further delivery.
        mIntentFilter.setPriority(1000);
        mIntentFilter.addAction(Contract.INTENT_ACTION_ERROR);
        mIntentFilter.addAction(Contract.INTENT_ACTION_SUCCESS);
    }

    public abstract void transmit(JSONObject user, JSONObject car, LatLng location, Address address);

    protected BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleServiceResponse(intent);
            abortBroadcast();
        }
    };

    abstract protected void handleServiceResponse(Intent intent);

    protected void showTransmittingProgressDialog() {
        // Indeterminate and cancelable: pressing back cancels it, which a subclass can observe
        // through a cancel listener on mTransmissionDialog.
        mTransmissionDialog = ProgressDialog.show(
                mContext,
                null,
                mContext.getString(R.string.assistance_dialog_transmitting_message),
                true,
                true
        );
    }

    protected void dismissTransmittingProgressDialog() {
        if (mTransmissionDialog != null) {
            mTransmissionDialog.dismiss();
            // Nulled so that a second call does nothing.
            mTransmissionDialog = null;
        }
    }

    protected void onError() {
        // The error is reported before the dialog appears. The plugin is therefore already in its
        // error state when the call button sends RESULT_START_CALL, and the call goes straight
        // through.
        mOnTransmissionListener.onTransmissionResult(DataTransmitter.RESULT_ERROR);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_failure_title);
        builder.setMessage(R.string.assistance_dialog_failure_message);
        builder.setNegativeButton(R.string.assistance_dialog_failure_button_later, null);
        builder.setPositiveButton(R.string.assistance_dialog_failure_button_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnTransmissionListener.onTransmissionResult(RESULT_START_CALL);
            }
        });
        builder.show();
    }

    public void onResume() {
        // Only broadcasts from senders holding STATUS_PERMISSION are delivered. Each onResume must
        // be matched by an onPause, because unregistering a receiver that isn't registered throws.
        mContext.registerReceiver(mStatusReceiver, mIntentFilter, STATUS_PERMISSION, null);
    }

    public void onPause() {
        mContext.unregisterReceiver(mStatusReceiver);
    }

    public interface OnTransmissionListener {
        public void onTransmissionResult(int result);
    }

}
