/*
 * Base for handlers of the hotline call button. callNumber opens the dialer with the number filled
 * in through ACTION_DIAL, which places no call by itself, and hands ACTION_VIEW to the helper as
 * its fallback action.
 */
package de.daldazo.servicenative.assistance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.daldazo.servicenative.utils.Utils;

public abstract class CallClickHandler {

    public abstract void handleClick();

    protected static void callNumber(Context context, String number) {
        final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        Utils.startActivityWithFallBack(context, callIntent, Intent.ACTION_VIEW);
    }

}
