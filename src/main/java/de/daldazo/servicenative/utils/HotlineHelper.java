/*
 * Picks the service or assistance hotline number from string resources. The second number is used
 * while the phone network reports roaming, and the first one otherwise.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import de.daldazo.servicenative.R;

public class HotlineHelper {

    public static String getServiceNumber(Context context) {
        String fallbackForRoaming = context
                .getString(R.string.service_hotline_number_2);
        String fallbackForNoRoaming = context
                .getString(R.string.service_hotline_number_1);
        return getNumber(context, fallbackForRoaming, fallbackForNoRoaming);
    }

    public static String getAssistanceNumber(Context context) {
        String fallbackForRoaming = context
                .getString(R.string.assistance_hotline_number_2);
        String fallbackForNoRoaming = context
                .getString(R.string.assistance_hotline_number_1);
        return getNumber(context, fallbackForRoaming, fallbackForNoRoaming);
    }

    /**
     * Both public getters read their pair of numbers and share this single roaming check.
     */
    private static String getNumber(Context context,
            String fallbackForRoaming, String fallbackForNoRoaming) {
        boolean isRoaming = isRoaming(context);
        return isRoaming ? fallbackForRoaming : fallbackForNoRoaming;
    }

    public static boolean isRoaming(Context context) {
        TelephonyManager telMan = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The result follows the network the device is currently on, so repeated calls can return
        // different numbers.
        return telMan.isNetworkRoaming();
    }
}
