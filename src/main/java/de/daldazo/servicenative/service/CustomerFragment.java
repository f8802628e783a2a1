/*
 * Shows the customer-service call and e-mail buttons. onViewCreated reads the mail target from
 * resources and the phone number from HotlineHelper, hides each button whose target is empty, and
 * hides the whole view when both are empty. A call click shows the hotline dialog. A mail click
 * opens a send intent with the address filled in, or shows a toast when nothing handles it.
 * getCarVIN looks up the active car's VIN through the cars content provider.
 */
package de.daldazo.servicenative.service;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.HotlineHelper;
import de.daldazo.servicenative.utils.Utils;

/**
 * CustomerFragment
 * <p/>
 * Call and e-mail buttons for the customer service.
 */
public class CustomerFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled in onViewCreated and read by onMailButtonClick, which checks it again for emptiness.
     */
    private String email;
    private String serviceNumber;
    /**
     * Assigned at the end of onViewCreated, so getCarVIN works only after the view has been
     * created.
     */
    private SharedPreferences mPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_home_customer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView customerLabel = (TextView) getView().findViewById(R.id.customer_service);
        TypefaceUtils.setBook(customerLabel);
        Button call = (Button) getView().findViewById(R.id.callButton);
        call.setOnClickListener(this);
        Button mail = (Button) getView().findViewById(R.id.emailButton);
        mail.setOnClickListener(this);

        email = getString(R.string.service_email_target);
        serviceNumber = HotlineHelper.getServiceNumber(getActivity());

        // TextUtils.isEmpty treats both null and "" as empty.
        boolean noServiceNumber = TextUtils.isEmpty(serviceNumber);
        boolean noEmailAddress = TextUtils.isEmpty(email);
        if (noServiceNumber) {
            call.setVisibility(View.GONE);
        }
        if (noEmailAddress) {
            mail.setVisibility(View.GONE);
        }
        if (noServiceNumber && noEmailAddress) {
            // With neither target available, the fragment's root view is hidden as well, not just
            // the buttons.
            getView().setVisibility(View.GONE);
        }
        TypefaceUtils.setSemibold(call, mail);

        mPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callButton:
                FlurryHelper.click(getActivity(), R.string.flurry_service_call);
                HotlineDialogFactory.create(getActivity()).show();
                break;
            case R.id.emailButton:
                FlurryHelper.click(getActivity(), R.string.flurry_service_mail);
                onMailButtonClick();
                break;
            default:
                break;
        }
    }

    private void onMailButtonClick() {
        if (!TextUtils.isEmpty(email)) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});

            // Checked first because startActivity throws ActivityNotFoundException when no
            // activity can handle the intent.
            if (Utils.isIntentResolvable(getActivity(), emailIntent)) {
                startActivity(emailIntent);
            } else {
                Toast.makeText(getActivity(), R.string.common_dialog_email_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getCarVIN() {
        String result = null;
        // A value of -1 means no active car is stored, and the method then returns null without
        // querying.
        long fav = mPrefs.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1);
        if (fav != -1) {
            // Loads all cars and scans them for the stored id. For example, with a stored id of 7
            // and rows with ids 3 and 7, it stops at the second row and returns its vin. With no
            // match, the result stays null.
            Cursor data = getActivity().getContentResolver().query(CarsContentProvider.CONTENT_URI, null, null, null, null);
            final int colId = data.getColumnIndex("_id");
            final int colVin = data.getColumnIndex("vin");
            try {
                while (data.moveToNext()) {
                    long id = data.getLong(colId);
                    if (id == fav) {
                        result = data.getString(colVin);
                        break;
                    }
                }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                data.close();
            }
        }
        return result;
    }
}
