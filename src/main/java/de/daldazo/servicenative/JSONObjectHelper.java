/*
 * Static helpers that read typed values from a JSONObject that may be null, returning the caller's
 * default when the object is null or the key is missing or cannot be converted. org.json
 * conversion still applies, so for example a numeric string can be read as a number. put stores a
 * value while swallowing JSONException, and create parses text, logging and falling back to an
 * empty object on any failure.
 */
package de.daldazo.servicenative;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONObjectHelper {

    public static int getInt(JSONObject jo, String key, int defaultValue) {
        int resultInt = defaultValue;
        if (jo != null) {
            try {
                resultInt = jo.getInt(key);
            } catch (JSONException jsone) {
            }
        }
        return resultInt;
    }

    public static String getString(JSONObject jo, String key, String defaultValue) {
        String resultString = defaultValue;
        if (jo != null) {
            try {
                // Non-string values are converted to their text form rather than falling back to
                // the default.
                resultString = jo.getString(key);
            } catch (JSONException jsone) {
            }
        }
        return resultString;
    }

    public static double getDouble(JSONObject jo, String key, double defaultValue) {
        double resultDouble = defaultValue;
        if (jo != null) {
            try {
                resultDouble = jo.getDouble(key);
            } catch (JSONException jsone) {
            }
        }
        return resultDouble;
    }

    public static JSONArray getJSONArray(JSONObject jo, String key, JSONArray defaultValue) {
        JSONArray resultArray = defaultValue;
        if (jo != null) {
            try {
                resultArray = jo.getJSONArray(key);
            } catch (JSONException jsone) {
            }
        }
        return resultArray;
    }

    public static boolean getBoolean(JSONObject jo, String key, boolean defaultValue) {
        boolean resultBoolean = defaultValue;
        if (jo != null) {
            try {
                resultBoolean = jo.getBoolean(key);
            } catch (JSONException jsone) {
            }
        }
        return resultBoolean;
    }

    /**
     * jo must not be null, as only JSONException is caught; putOpt skips a null key or value, so a
     * null leaves any existing mapping in place.
     */
    public static void put(JSONObject jo, String key, Object value) {
        try {
            jo.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject create(String json) {
        JSONObject res;
        try {
            res = new JSONObject(new JSONTokener(json));
        } catch (Exception exp) {
            // Logs the exception and carries on with an empty object, so callers cannot tell bad
            // input from an empty one.
            Log.e("JSONObject.create", "" + exp);
            res = new JSONObject();
        }

        return res;
    }
}
