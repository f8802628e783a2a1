/*
 * Drives the breakdown-assistance flow for one screen: optional validation of the user and car
 * JSON, optional data transmission, and the hotline call. Subclasses set mCallClickHandler,
 * mTransmitter and mValidator and say whether transmission is enabled; this class routes clicks
 * between them and tracks progress in state. The host feeds user, car, location and address
 * through the setters before each click. The transmitter reports back through
 * onTransmissionResult, which moves state on. While transmission is enabled but has neither
 * succeeded nor failed, a call click is held back behind a warning dialog.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.R;

import org.json.JSONObject;

public abstract class AssistancePlugin implements DataTransmitter.OnTransmissionListener, DialogInterface.OnClickListener {

    protected static final int STATE_INACTIVE = 0;
    protected static final int STATE_BEFORE_VALIDATION = 2;
    protected static final int STATE_BEFORE_TRANSMISSION = 3;
    protected static final int STATE_TRANSMISSION_SUCCESS = 4;
    protected static final int STATE_TRANSMISSION_ERROR = 5;

    private JSONObject mUser;
    private JSONObject mCar;
    protected final Context mContext;
    protected Address mAddress;
    protected LatLng mLocation;
    protected CallClickHandler mCallClickHandler;
    /**
     * Holds one of the STATE_ constants; it starts at STATE_INACTIVE and is changed by
     * handleTransmitClick and onTransmissionResult.
     */
    protected int state;
    protected DataValidator mValidator;
    protected DataTransmitter mTransmitter;


    protected AssistancePlugin(Context context) {
        mContext = context;
        state = STATE_INACTIVE;
    }

    public void setUserData(JSONObject user) {
        mUser = user;
    }

    public void setCarData(JSONObject car) {
        mCar = car;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    public void handleCallClick() {
        // Once a transmission has finished, whether it succeeded or failed, the call goes straight
        // through. For example, after RESULT_ERROR the state is STATE_TRANSMISSION_ERROR, so no
        // warning dialog appears.
        if (isTransmissionEnabled() && (state != STATE_TRANSMISSION_SUCCESS && state != STATE_TRANSMISSION_ERROR)) {
            showMissingTransmissionDialog();
        }
        else {
            mCallClickHandler.handleClick();
        }
    }

    /**
     * Shows a warning dialog when the transmission is needed
     * but hasn't taken place yet. Offers to transmit data or skip
     * transmission and call the hotline instead.
     */
    protected void showMissingTransmissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_not_yet_transmitted_title);
        String message = mContext.getString(R.string.assistance_dialog_not_yet_transmitted_message);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.assistance_dialog_not_yet_transmitted_button_transmit, this);
        builder.setNegativeButton(R.string.assistance_dialog_not_yet_transmitted_button_just_call, this);
        builder.show();
    }

    /**
     * Both buttons of showMissingTransmissionDialog land here, because the plugin itself is passed
     * as their listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // when user chooses to skip transmission
                // and directly call hotline
                mCallClickHandler.handleClick();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                // when the user chooses to transmit data
                // before calling hotline
                handleTransmitClick();
        }
    }

    public void handleTransmitClick() {
        // validate data first
        if (mValidator != null) {
            // State is set before validating so that, if validation fails, it stays at
            // STATE_BEFORE_VALIDATION and resumeFlow can retry later.
            state = STATE_BEFORE_VALIDATION;
            int result = mValidator.validate(mUser, mCar);
            // If invalid, don't transmit.
            // Validator has the task to present information on what was wrong.
            if (result != DataValidator.VALID) {
                mValidator.resolve(result);
                return;
            }
        }

        // if validation passes, or there is no validation: transmit
        state = STATE_BEFORE_TRANSMISSION;
        if (mTransmitter != null) {
            // The transmitter reports the outcome later, through onTransmissionResult.
            mTransmitter.transmit(mUser, mCar, mLocation, mAddress);
        }
    }

    /**
     * Only a flow halted at validation is restarted; in every other state this does nothing. The
     * host calls it once fresh car data has arrived, so a transmission blocked by invalid data is
     * retried with the new values.
     */
    public void resumeFlow() {
        switch (state) {
            case STATE_BEFORE_VALIDATION:
                handleTransmitClick();
                break;

            default:
                break;
        }
    }

    public abstract boolean isTransmissionEnabled();

    public void setLocation(LatLng latLng) {
        mLocation = latLng;
    }

    @Override
    public void onTransmissionResult(int result) {
        // RESULT_CANCEL returns to STATE_INACTIVE, so the next call click warns again.
        // RESULT_START_CALL re-enters handleCallClick, which after a success or error state goes
        // straight to the call handler. Unknown codes are ignored.
        switch (result) {
            case DataTransmitter.RESULT_SUCCESS:
                state = STATE_TRANSMISSION_SUCCESS;
                break;

            case DataTransmitter.RESULT_ERROR:
                state = STATE_TRANSMISSION_ERROR;
                break;

            case DataTransmitter.RESULT_CANCEL:
                state = STATE_INACTIVE;
                break;

            case DataTransmitter.RESULT_START_CALL:
                handleCallClick();
                break;

            default:
                break;
        }

    }

    /**
     * Forwarded from the host's lifecycle so the transmitter can register and unregister its
     * status receiver; onResume and onPause must stay paired.
     */
    public void onResume() {
        if (mTransmitter != null) {
            mTransmitter.onResume();
        }
    }

    public void onPause() {
        if (mTransmitter != null) {
            mTransmitter.onPause();
        }
    }

}
