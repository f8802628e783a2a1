/*
 * Transmits breakdown data to the backend in two steps. transmit keeps the user, car, location and
 * address, then shows the summary dialog with this object as its button listener. Confirming packs
 * the data into intent extras, shows a cancelable progress dialog and starts
 * BreakdownRequestService. The outcome comes back as a broadcast, which the subclass handles in
 * handleServiceResponse. Cancelling either the summary or the progress dialog reports
 * RESULT_CANCEL.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.services.BreakdownRequestService;

import org.json.JSONObject;

public abstract class BackendServiceIdTransmitter extends DataTransmitter implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    protected JSONObject mUser;
    protected JSONObject mCar;
    protected LatLng mLocation;
    protected Address mAddress;

    public BackendServiceIdTransmitter(Context context, OnTransmissionListener listener) {
        super(context, listener);
    }

    @Override
    public void transmit(JSONObject user, JSONObject car, LatLng location, Address address) {
        // Kept in fields because the service intent is built later, in onPositiveButtonClicked,
        // after the user confirms.
        mUser = user;
        mCar = car;
        mLocation = location;
        mAddress = address;
        BackendServiceIdSummaryDialog.create(mContext)
                .withButtonClickListener(this)
                .withCar(mCar)
                .withUser(mUser)
                .withLocation(mLocation)
                .withAddress(mAddress)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                onNegativeButtonClicked();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                onPositiveButtonClicked();
                break;
        }
    }

    protected void onNegativeButtonClicked() {
        mOnTransmissionListener.onTransmissionResult(DataTransmitter.RESULT_CANCEL);
    }

    protected void onPositiveButtonClicked() {
        final Intent intent = new Intent(mContext, BreakdownRequestService.class);
        // location
        if (mLocation != null) {
            intent.putExtra("latitude", mLocation.latitude);
            intent.putExtra("longitude", mLocation.longitude);
        }

        // user data
        final String userPhone = mUser.optString("phone", "");
        final String userName = mUser.optString("name", "");
        final String userEmail = mUser.optString("email", "");
        final String carPlate = mCar.optString("plate", "");
        final String carVIN = mCar.optString("vin", "");
        final String regDate = mCar.optString("reg_date", "");
        // optInt yields 0 when the key is missing or not a number, so model_id and mileage are
        // then sent as 0.
        final int modelId = mCar.optInt("model_id");
        final int mileage = mCar.optInt("mileage");
        intent.putExtra("name", userName);
        intent.putExtra("email", userEmail);
        intent.putExtra("phone", userPhone);
        intent.putExtra("plate", carPlate);
        intent.putExtra("vin", carVIN);
        intent.putExtra("reg_date", regDate);
        intent.putExtra("model_id", modelId);
        intent.putExtra("mileage", mileage);

        // The progress dialog must exist before its cancel listener is set, since
        // showTransmittingProgressDialog is what creates mTransmissionDialog.
        showTransmittingProgressDialog();
        mTransmissionDialog.setOnCancelListener(this);
        mContext.startService(intent);
    }

    abstract protected void handleServiceResponse(Intent intent);

    @Override
    public void onCancel(DialogInterface dialog) {
        mOnTransmissionListener.onTransmissionResult(DataTransmitter.RESULT_CANCEL);
    }

}
