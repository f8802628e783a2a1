/*
 * Picks one of two call dialogs depending on roaming: a domestic dialog whose body is a vertical
 * list of buttons that each dial a number directly, and an international dialog that asks the user
 * to confirm a single number read from a string resource. Both dialogs are built once in the
 * constructor and reused on every click. The domestic list stays empty until callers add entries
 * through addButton.
 */
package de.daldazo.servicenative.assistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.HotlineHelper;
import de.daldazo.servicenative.utils.Utils;

public class MultiCallClickHandler extends CallClickHandler {

    /**
     * Padding around the button list in dp, converted to pixels for the current screen density.
     */
    public static final int PADDING = 10;
    private final Context mContext;
    private final AlertDialog mDomesticDialog;

    private final LinearLayout mLayout;
    private final AlertDialog mInternationalDialog;

    public MultiCallClickHandler(final Context context) {
        mContext = context;

        mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.dipToPx(context, PADDING);
        mLayout.setPadding(padding, padding, padding, padding);

        mDomesticDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.assistance_dialog_call_title)
                .setView(mLayout)
                .setNegativeButton(R.string.common_cancel, null)
                .create();

        // An empty resource leaves the international dialog null, so handleClick then always falls
        // back to the domestic dialog.
        final String internationalNumber = context.getString(R.string.assistance_hotline_number_2);

        if (!TextUtils.isEmpty(internationalNumber)) {
            final String message = mContext.getString(R.string.assistance_dialog_call_message_s, internationalNumber);

            mInternationalDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.assistance_dialog_call_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.assistance_dialog_common_button_call_now,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callNumber(context, internationalNumber);
                                }
                            })
                    .setNegativeButton(R.string.assistance_dialog_common_button_call_later, null)
                    .create();
        } else {
            mInternationalDialog = null;
        }
    }

    /**
     * Buttons go into the layout already attached to the domestic dialog, so they appear the next
     * time it is shown, and a press dials at once without a confirmation step.
     */
    public void addButton(final Context context, String title, final String number) {
        final Button button = new Button(context);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(context, number);
            }
        });

        TypefaceUtils.setSemibold(button);
        mLayout.addView(button);
    }

    @Override
    public void handleClick() {
        // Both conditions are needed: roaming without an international number still shows the
        // domestic list.
        if (HotlineHelper.isRoaming(mContext) && mInternationalDialog != null) {
            mInternationalDialog.show();
        }
        else {
            mDomesticDialog.show();
        }
    }

}
