/*
 * Holds the data a transmit summary needs and lets callers set it through chained setters that
 * return the same instance. Subclasses build the layout and show it in show, using updateTextView
 * as the shared rule for optional fields.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public abstract class TransmitSummaryDialog {

    protected final Context mContext;
    protected DialogInterface.OnClickListener mListener;
    protected JSONObject mUser;
    protected JSONObject mCar;
    protected LatLng mLocation;
    protected Address mAddress;

    public TransmitSummaryDialog(Context context) {
        mContext = context;
    }

    /**
     * Each with... setter returns this typed as the base class, so a chain can only continue with
     * another setter or end in show.
     */
    public TransmitSummaryDialog withButtonClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public TransmitSummaryDialog withUser(JSONObject user) {
        mUser = user;
        return this;
    }

    public TransmitSummaryDialog withCar(JSONObject car) {
        mCar = car;
        return this;
    }

    public TransmitSummaryDialog withLocation(LatLng location) {
        mLocation = location;
        return this;
    }

    public TransmitSummaryDialog withAddress(Address address) {
        mAddress = address;
        return this;
    }

    public abstract void show();

    protected void updateTextView(TextView view, String text) {
        // Null or empty text hides the view rather than leaving a blank line. Otherwise the text
        // is set and the view made visible again, which undoes any earlier hide.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        }
        else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }


}
