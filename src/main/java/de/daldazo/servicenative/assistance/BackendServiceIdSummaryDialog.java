/*
 * Shows the user, car and location data that are about to be transmitted and lets the user confirm
 * or cancel. The data and the button listener come from inherited fields, filled by the with…
 * calls made before show. show inflates the layout, fills it and hides sections that have no
 * content. Both buttons go to the same listener, which tells confirm from cancel by the button.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.utils.Utils;

public class BackendServiceIdSummaryDialog extends TransmitSummaryDialog {

    public BackendServiceIdSummaryDialog(Context context) {
        super(context);
    }

    public static BackendServiceIdSummaryDialog create(Context context) {
        return new BackendServiceIdSummaryDialog(context);
    }

    @Override
    public void show() {
        final LayoutInflater inflater = Utils.getThemedInflater(mContext);
        final View innerView = inflater.inflate(R.layout.breakdown_info_dialog_service_id, null, false);

        // optString with an empty default makes a missing key show as a blank field and count as
        // empty in the section checks below.
        final String userPhone = mUser.optString("phone", "");
        final String userName = mUser.optString("name", "");
        final String userPostcode = mUser.optString("zip", "");
        final String carVIN = mCar.optString("vin", "");
        final String carPlate = mCar.optString("plate", "");

        // address: prefer available address, otherwise use lat/long
        if (mAddress != null) {
            final TextView addressLine0 = (TextView) innerView.findViewById(R.id.addressLine0);
            addressLine0.setText(mAddress.getAddressLine(0));
            final TextView addressLine1 = (TextView) innerView.findViewById(R.id.addressLine1);
            addressLine1.setText(mAddress.getAddressLine(1));
        }
        else if (mLocation != null) {
            // The formatted coordinates fill only the first address line.
            final String location = LocationConverter.convert(mLocation.latitude, mLocation.longitude);
            final TextView addressLine0 = (TextView) innerView.findViewById(R.id.addressLine0);
            addressLine0.setText(location);
        }

        // user data
        updateTextView((TextView) innerView.findViewById(R.id.phone), userPhone);
        updateTextView((TextView) innerView.findViewById(R.id.name), userName);
        updateTextView((TextView) innerView.findViewById(R.id.postcode), userPostcode);

        // car data
        updateTextView((TextView) innerView.findViewById(R.id.carPlate), carPlate);
        updateTextView((TextView) innerView.findViewById(R.id.carVin), carVIN);

        // hide sections without content
        if (TextUtils.isEmpty(carPlate) && TextUtils.isEmpty(carVIN)) {
            final View sectionCar = innerView.findViewById(R.id.section_car);
            sectionCar.setVisibility(View.GONE);
        }
        else {
            innerView.findViewById(R.id.section_car).setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPhone) && TextUtils.isEmpty(userPostcode)) {
            innerView.findViewById(R.id.section_user).setVisibility(View.GONE);
        }
        else {
            innerView.findViewById(R.id.section_user).setVisibility(View.VISIBLE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(innerView);
        builder.setTitle(R.string.assistance_dialog_summary_title);
        // Positive means transmit and negative means cancel. With BackendServiceIdTransmitter as
        // the listener, these reach onPositiveButtonClicked and onNegativeButtonClicked.
        builder.setPositiveButton(R.string.assistance_dialog_summary_button_transmit, mListener);
        builder.setNegativeButton(R.string.common_cancel, mListener);
        builder.show();
    }

}
