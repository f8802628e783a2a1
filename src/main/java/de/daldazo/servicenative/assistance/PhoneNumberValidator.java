/*
 * Checks that the user record has a phone number. When it does not, offers the user the personal
 * data editor or a cancel, and reports the cancel to the listener given at construction. validate
 * only returns the issue code, and resolve shows the dialog for that code.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.mycar.PersonalEditActivity;

import org.json.JSONObject;

public class PhoneNumberValidator extends DataValidator implements DialogInterface.OnClickListener {

    private AlertDialog mDialog;

    protected PhoneNumberValidator(Context context, OnValidationCancelListener onValidationCancelListener) {
        super(context, onValidationCancelListener);
    }

    public static final int PHONE_NUMBER_MISSING = 1;

    @Override
    public int validate(JSONObject user, JSONObject car) {

        String phone;
        // A missing user object counts the same as a missing phone, because optString returns an
        // empty string for an absent key.
        if (user != null) {
            phone = user.optString("phone");
        }
        else {
            phone = "";
        }

        return TextUtils.isEmpty(phone) ? PHONE_NUMBER_MISSING : VALID;
    }

    @Override
    public void resolve(int issue) {
        if (issue == PHONE_NUMBER_MISSING) {
            // Skips building a second dialog while one is already on screen, so repeated resolve
            // calls don't stack dialogs.
            if (mDialog == null || !mDialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.assistance_dialog_missing_phone_number_title);
                String message = mContext.getString(R.string.assistance_dialog_missing_phone_number_message);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.assistance_dialog_missing_phone_number_button_profile, this);
                builder.setNegativeButton(R.string.common_cancel, this);
                mDialog = builder.show();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the two buttons are handled, so closing the dialog any other way opens neither the
        // editor nor the cancel listener.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(mContext, PersonalEditActivity.class);
                mContext.startActivity(intent);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mOnValidationCancelListener.onValidationCancel();
                break;
        }
    }
}
