/*
 * Sends the user's breakdown data as a text message after the user confirms a summary dialog.
 * transmit stores the user, car and location and shows the summary with this class as the button
 * listener. The positive button builds a '#'-separated message and hands it to SmsManager, and the
 * negative one reports a cancel. Send and delivery results come back as broadcasts caught by two
 * receivers, which onResume registers and onPause removes. A delivery report shows the success
 * dialog, while a send failure or a cancelled delivery reports an error.
 */
package de.daldazo.servicenative.assistance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.telephony.SmsManager;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.geo.LocationConverter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SMSTransmitter extends DataTransmitter implements DialogInterface.OnClickListener {

    private static final String SENT = "SMS_SENT";
    private static final String DELIVERED = "SMS_DELIVERED";

    private JSONObject mUser;
    private JSONObject mCar;
    private LatLng mLocation;
    private Address mAddress;

    /**
     * Only a non-OK send result counts here; a successful send stays silent, and the delivery
     * report decides the outcome.
     */
    BroadcastReceiver sentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    break;
                default:
                    onError();
                    break;
            }
        }
    };

    BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Result codes other than OK and CANCELED are ignored, which leaves the progress
            // dialog open.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    handleServiceResponse(intent);
                    break;
                case Activity.RESULT_CANCELED:
                    onError();
                    break;
            }
        }
    };

    public SMSTransmitter(Context context, OnTransmissionListener onTransmissionListener) {
        super(context, onTransmissionListener);
    }

    @Override
    public void transmit(JSONObject user, JSONObject car, LatLng location, Address address) {

        // Stored so the button handlers and handleServiceResponse can still read them after the
        // summary dialog closes.
        mUser = user;
        mCar = car;
        mLocation = location;
        mAddress = address;

        SmsSummaryDialog.create(mContext)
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
            case DialogInterface.BUTTON_POSITIVE:
                onPositiveButtonClicked();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                onNegativeButtonClicked();
                break;
        }
    }

    private void onNegativeButtonClicked() {
        mOnTransmissionListener.onTransmissionResult(RESULT_CANCEL);
    }

    /**
     * Needs a non-null user and car, as stored by transmit.
     */
    private void onPositiveButtonClicked() {
        // Build the message string:
        String number = mContext.getString(R.string.assistance_sms_number);
        String location = "";
        if (mLocation != null) {
            location = LocationConverter.convert(mLocation.latitude, mLocation.longitude);
        }
        // Removes spaces and turns dashes into commas, so a converted string "a b-c" becomes
        // "ab,c".
        location = location.replace(" ", "").replace("-", ",");
        String userPhone = mUser.optString("phone", "");
        String userName = mUser.optString("name", "");
        String userPostcode = mUser.optString("zip", "");
        String deafstring = "";
        // A deaf user is marked by the single letter g in the last field; for other users that
        // field is empty.
        boolean deaf = mUser.optBoolean("deaf");
        if (deaf) {
            deafstring = "g";
        }
        String carVIN = mCar.optString("vin", "");
        String message = String.format("VW Service App#\n%s#\n%s#\n%s#\n%s#\n%s#\n%s", userName,userPostcode, userPhone, carVIN, location, deafstring);

        sendSMS(number, message);
    }

    private void sendSMS(String phoneNumber, String message) {

        // Both intents use request code 0 but have different actions, so they stay separate
        // broadcasts, each matched by its own receiver.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent(DELIVERED), 0);

        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> messages = sms.divideMessage(message);
        int numParts = messages.size();

        // Only the first part reports sending, only the last part reports delivery
        ArrayList<PendingIntent> sendPIs = new ArrayList<PendingIntent>(numParts);
        sendPIs.add(sentPI);
        for (int i = 1; i < numParts; i++)
            sendPIs.add(null);

        // For three parts the lists become [sent, null, null] and [null, null, delivered]; a
        // single-part message gets one entry in each list.
        ArrayList<PendingIntent> deliveredPIs = new ArrayList<PendingIntent>(numParts);
        for (int i = 0; i < numParts - 1; i++)
            deliveredPIs.add(null);
        deliveredPIs.add(deliveredPI);

        try {
            sms.sendMultipartTextMessage(phoneNumber, null, messages, sendPIs, deliveredPIs);
            // The progress dialog opens only after the send call has returned without throwing.
            onStarted();
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }

    }

    private void onStarted() {
        showTransmittingProgressDialog();
    }

    @Override
    protected void handleServiceResponse(Intent intent) {

        // Success is reported before the confirmation dialog is built. The dialog text differs for
        // deaf users and quotes the stored phone number.
        dismissTransmittingProgressDialog();
        mOnTransmissionListener.onTransmissionResult(RESULT_SUCCESS);

        String userPhone = mUser.optString("phone", "");
        boolean deaf = mUser.optBoolean("deaf");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_success_sms_title);

        String message;
        if (deaf) {
            message = mContext.getString(R.string.assistance_dialog_success_sms_message_deaf_s, userPhone);
        }
        else {
            message = mContext.getString(R.string.assistance_dialog_success_sms_message_s, userPhone);
        }
        builder.setMessage(message);

        builder.setNeutralButton(R.string.common_ok, null);
        builder.show();
    }

    @Override
    protected void onError() {
        // Closes the progress dialog before the base error handling runs.
        dismissTransmittingProgressDialog();
        super.onError();
    }

    @Override
    public void onResume() {
        // The receivers are registered with the permission constant from the base class, so only
        // senders holding that permission reach them.
        mContext.registerReceiver(sentReceiver, new IntentFilter(SENT), STATUS_PERMISSION, null);
        mContext.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED), STATUS_PERMISSION, null);
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that was never registered throws, so each onPause must follow a
        // matching onResume.
        mContext.unregisterReceiver(sentReceiver);
        mContext.unregisterReceiver(deliveredReceiver);
    }

}
