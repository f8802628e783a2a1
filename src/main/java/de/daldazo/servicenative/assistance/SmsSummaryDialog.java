/*
 * Fills a summary layout with the user's contact data, the car's plate and VIN, and either a
 * geocoded address or converted coordinates. It then shows the layout in a dialog whose transmit
 * and cancel buttons both go to the listener set through the base builder. Fields with empty
 * values are hidden, and a whole section is hidden when all its fields are empty. The deaf flag
 * shows a marker and swaps the closing callback note.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.utils.Utils;

public class SmsSummaryDialog extends TransmitSummaryDialog {

    public SmsSummaryDialog(Context context) {
        super(context);
    }

    /**
     * Static factory, so the fluent with... calls can be chained straight after it.
     */
    public static SmsSummaryDialog create(Context context) {
        return new SmsSummaryDialog(context);
    }

    @Override
    public void show() {

        // mUser and mCar must be set to non-null objects through withUser and withCar before show
        // is called.
        boolean deaf = mUser.optBoolean("deaf");

        View innerView = Utils.getThemedInflater(mContext).inflate(R.layout.breakdown_info_dialog_sms, null, false);

        String userPhone = mUser.optString("phone", "");
        String userName = mUser.optString("name", "");
        String userPostcode = mUser.optString("zip", "");
        String carVIN = mCar.optString("vin", "");
        String carPlate = mCar.optString("plate", "");
        ((TextView) innerView.findViewById(R.id.phone)).setText(userPhone);

        // A resolved address wins over raw coordinates; with neither, both address lines keep
        // their layout defaults.
        if (mAddress != null) {
            // fill address from address object
            ((TextView) innerView.findViewById(R.id.addressLine0)).setText(mAddress.getAddressLine(0));
            ((TextView) innerView.findViewById(R.id.addressLine1)).setText(mAddress.getAddressLine(1));
        }
        else if (mLocation != null) {
            // fill address from location
            String location = LocationConverter.convert(mLocation.latitude, mLocation.longitude);
            ((TextView) innerView.findViewById(R.id.addressLine0)).setText(location);
        }

        // Runs after the direct setText above and hides the phone line again when the number is
        // empty.
        updateTextView((TextView) innerView.findViewById(R.id.phone), userPhone);
        updateTextView((TextView) innerView.findViewById(R.id.name), userName);
        updateTextView((TextView) innerView.findViewById(R.id.postcode), userPostcode);
        updateTextView((TextView) innerView.findViewById(R.id.carPlate), carPlate);
        updateTextView((TextView) innerView.findViewById(R.id.carVin), carVIN);

        // For example, a car with neither plate nor VIN hides the whole car section, while a VIN
        // alone keeps the section with only the VIN line.
        if (TextUtils.isEmpty(carPlate) && TextUtils.isEmpty(carVIN)) {
            innerView.findViewById(R.id.section_car).setVisibility(View.GONE);
        } else {
            innerView.findViewById(R.id.section_car).setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPhone) && TextUtils.isEmpty(userPostcode)) {
            innerView.findViewById(R.id.section_user).setVisibility(View.GONE);
        } else {
            innerView.findViewById(R.id.section_user).setVisibility(View.VISIBLE);
        }

        TextView deafView = (TextView) innerView.findViewById(R.id.deaf);
        TextView infoCallbackView = (TextView) innerView.findViewById(R.id.infoCallback);
        if (deaf) {
            deafView.setVisibility(View.VISIBLE);
            infoCallbackView.setText(R.string.assistance_dialog_summary_message_bottom_deaf);
        } else {
            deafView.setVisibility(View.GONE);
            infoCallbackView.setText(R.string.assistance_dialog_summary_message_bottom);
        }
        innerView.findViewById(R.id.infoCallback).setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_summary_title);
        builder.setView(innerView);
        // Both buttons share one listener, which tells them apart by the which argument.
        builder.setPositiveButton(R.string.assistance_dialog_summary_button_transmit, mListener);
        builder.setNegativeButton(R.string.common_cancel, mListener);
        builder.show();
    }
}
