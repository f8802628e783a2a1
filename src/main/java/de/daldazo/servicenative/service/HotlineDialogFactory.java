package de.daldazo.servicenative.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.HotlineHelper;
import de.daldazo.servicenative.utils.Utils;

import java.util.Locale;

/**
 *
 * Factory for Customer hotline-dialog. Depending on the device country the correct
 * behaviour is used.
 *
 */
public class HotlineDialogFactory {

	/**
	 * Creates call dialog for provided context
	 *
	 * @param context
	 * @return customer hotline dialog
	 */
	public static Dialog create(Context context) {
		// All dialogs and buttons built below use this themed context.
		context = Utils.getThemedContext(context);
        // The country comes from a resource, not the device locale. It is upper-cased with
        // Locale.US so the comparison does not depend on the default locale.
        String country = context.getString(R.string.device_country).toUpperCase(Locale.US);
		if (country != null && country.equals("CN")) {
            return createChineseDialog(context);
        } else {
            return createDefaultDialog(context);
        }
	}

	/**
	 * Default call dialog for every country and context except for china
	 *
	 * @param context
	 * @return customer hotline dialog for context
	 */
	private static Dialog createDefaultDialog(final Context context) {
		final String number = HotlineHelper.getServiceNumber(context);

		// Only an empty string yields null, so callers must check the result before show().
		if (!"".equals(number)) {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle(R.string.service_customer_dialog_call_title);
			b.setMessage(context.getString(R.string.service_customer_dialog_call_message_s, number));
			b.setNegativeButton(R.string.common_dialog_call_button_call_later, null);
			b.setPositiveButton(R.string.common_dialog_call_button_call_now, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
					// Falls back to ACTION_VIEW with the same tel: URI when no app handles
					// ACTION_DIAL.
					if (!Utils.isIntentResolvable(context, callIntent)) {
						callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
					}
					context.startActivity(callIntent);
				}
			});
			return b.create();
		}
		return null;

	}
	
	/**
	 * Chinese call dialog, because there are more than one call numbers to call
	 * 
	 * @param context
	 * @return customer hotline dialog for chinese context
	 */
	private static Dialog createChineseDialog(final Context context) {
	    LinearLayout layout = new LinearLayout(context);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    
	    layout.addView(createButton(context, context.getString(R.string.china_dialog_call_button_vw), HotlineHelper.getServiceNumber(context)));
	    // The second button dials a fixed number, not one from HotlineHelper.
	    layout.addView(createButton(context, context.getString(R.string.china_dialog_call_button_phaeton), "5550100100"));
	    
	    AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.service_customer_dialog_call_title);
        b.setView(layout);
        // Only a cancel button: the layout buttons place the call and do not dismiss the dialog.
        b.setNegativeButton(R.string.common_cancel, null);
        return b.create();
	}
	
	private static Button createButton(final Context context, String title, final String number) {
		Button b = new Button(context);
		b.setText(title);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
				// The fallback to ACTION_VIEW when ACTION_DIAL has no handler is left to Utils.
				Utils.startActivityWithFallBack(context, callIntent, Intent.ACTION_VIEW);
			}
		});
		return b;
	}
}
