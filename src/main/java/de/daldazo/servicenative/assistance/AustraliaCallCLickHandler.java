/*
 * On a call click, shows a dialog that offers the standard assistance number and an extended
 * number, then opens the dialer for the one chosen. Both numbers are resolved once in the
 * constructor and reused for the message, the button labels and the dial.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.HotlineHelper;

public class AustraliaCallCLickHandler extends CallClickHandler implements DialogInterface.OnClickListener {

    private final String mStandardNumber;
    private final String mExtendedNumber;
    private final Context mContext;

    public AustraliaCallCLickHandler(Context context) {
        mContext = context;
        mStandardNumber = HotlineHelper.getAssistanceNumber(mContext);
        mExtendedNumber = context.getString(R.string.assistance_hotline_number_extended);
    }

    public void handleClick() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.assistance_dialog_call_title);

        // Both numbers are formatted into the message, and each one also goes into its own button
        // label.
        final String message = mContext.getString(R.string.australia_dialog_call_message_s, mStandardNumber, mExtendedNumber);
        builder.setMessage(message);

        final String buttonContent1 = mContext.getString(R.string.australia_dialog_call_button_standard_s, mStandardNumber);
        builder.setNeutralButton(buttonContent1, this);

        final String buttonContent2 = mContext.getString(R.string.australia_dialog_call_button_extended_s, mExtendedNumber);
        builder.setPositiveButton(buttonContent2, this);

        // With a null listener, the call-later button only dismisses the dialog.
        builder.setNegativeButton(R.string.assistance_dialog_common_button_call_later, null);

        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The neutral button carries the standard number and the positive button carries the
        // extended one. The negative button never reaches here because it has no listener.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                callNumber(mContext, mStandardNumber);
                break;

            case DialogInterface.BUTTON_POSITIVE:
                callNumber(mContext, mExtendedNumber);
                break;
        }
    }

}
