/*
 * Wraps FlurryAgent so that every call is skipped unless analytics are active. Analytics count as
 * active when a context is given, the "analytics_activate" preference is not false (a missing
 * value counts as on) and the flurry_api_key string is not empty. Events are named by string
 * resources.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;

public class FlurryHelper {

    /**
     * Starts the session with the configured key, then turns off the SDK's own logging, keeps
     * event logging on and turns off location reporting.
     */
    public static void onStart(Context context) {
        if (isActive(context)) {
            FlurryAgent.onStartSession(context,
                    context.getString(R.string.flurry_api_key));
            // toggle flurry log
            FlurryAgent.setLogEnabled(false);
            // enable log events
            FlurryAgent.setLogEvents(true);
            // option to not collect location data
            FlurryAgent.setReportLocation(false);
        }
    }

    public static void onStop(Context context) {
        if (isActive(context)) {
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * Starts a timed event; stopEventLog with the same string id ends it.
     */
    public static void logEvent(Context context, int stringId) {
        if (isActive(context)) {
            String value = context.getString(stringId);
            FlurryAgent.logEvent(value, true);
        }
    }

    /**
     * A zero id skips ending an event. The session is ended either way, so this call also does
     * what onStop does.
     */
    public static void stopEventLog(Context context, int stringId) {
        if (isActive(context)) {
            if (stringId != 0) {
                String value = context.getString(stringId);
                FlurryAgent.endTimedEvent(value);
            }
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * Logs an untimed event, for single actions.
     */
    public static void click(Context context, int stringId) {
        if (isActive(context)) {
            String value = context.getString(stringId);
            FlurryAgent.logEvent(value);
        }
    }

    private static boolean isActive(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(
                Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

        return pref.getBoolean("analytics_activate", true)
                && !TextUtils.isEmpty(context
                        .getString(R.string.flurry_api_key));
    }
}
