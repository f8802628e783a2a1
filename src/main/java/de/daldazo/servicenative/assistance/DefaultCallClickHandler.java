/*
 * Shows a confirmation dialog for the assistance number, which is read once at construction, and
 * dials that number through the inherited callNumber when the call-now button is pressed.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.HotlineHelper;

public class DefaultCallClickHandler extends CallClickHandler implements DialogInterface.OnClickListener {

    private final Context mContext;
    private final String mNumber;

    public DefaultCallClickHandler(Context context) {
        mContext = context;
        mNumber = HotlineHelper.getAssistanceNumber(context);
    }

    @Override
    public void handleClick() {
        // An empty number means no hotline is set, so the click does nothing and no dialog
        // appears.
        if (!"".equals(mNumber)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.assistance_dialog_call_title);
            String message = mContext.getString(R.string.assistance_dialog_call_message_s, HotlineHelper.getAssistanceNumber(mContext));
            builder.setMessage(message);
            // Passing this as the listener sends the call-now press to onClick below, while call
            // later only dismisses the dialog.
            builder.setPositiveButton(R.string.assistance_dialog_common_button_call_now, this);
            builder.setNegativeButton(R.string.assistance_dialog_common_button_call_later, null);
            builder.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callNumber(mContext, mNumber);
    }
}
