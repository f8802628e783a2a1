/*
 * Static helpers for org.json arrays that tolerate null input: parsing, reading with defaults,
 * copying, joining, removing by index, writing at an index and dealing with null slots. Most of
 * them log and fall back to a default or an empty array instead of throwing. concat, remove,
 * cleanArray and clone build a new array when they do work, while the put methods change the array
 * passed in.
 */
package de.daldazo.servicenative;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONArrayHelper {

    /**
     * Any exception while parsing, including text that is not a JSON array, yields an empty array.
     */
    public static JSONArray create(String json) {
        JSONArray array;
        try {
            array = new JSONArray(new JSONTokener(json));
        } catch (Exception exp) {
            array = new JSONArray();
        }
        return array;
    }

    public static String getString(JSONArray array, int index, String defaultValue) {
        String resultString = defaultValue;
        if (array == null) {
            Log.e("JSONArrayHelper", "getString array == null");
            return resultString;
        }

        try {
            // A missing index throws JSONException, so the default is returned and the failure
            // logged.
            resultString = array.getString(index);
        } catch (JSONException e) {
            Log.e("JSONArrayHelper", "getString", e);
        }
        return resultString;
    }

    public static JSONObject getJSONObject(JSONArray array, int index, JSONObject defaultValue) {
        JSONObject resultObject = defaultValue;
        if (array == null) {
            Log.e("JSONArrayHelper", "getJSONObject array == null");
            return resultObject;
        }
        try {
            resultObject = array.getJSONObject(index);
        } catch (JSONException e) {
            Log.e("JSONArrayHelper", "getJSONObject", e);
        }
        return resultObject;
    }

    /**
     * When only one side is null the other is returned itself, not a copy, so the caller shares
     * it.
     */
    public static JSONArray concat(JSONArray array1, JSONArray array2) {
        if (array1 == null && array2 == null) {
            Log.e("JSONArrayHelper", "concat array1&2 == null");
            return new JSONArray();
        }
        if (array1 == null) {
            Log.e("JSONArrayHelper", "concat array1 == null");
            return array2;
        }
        if (array2 == null) {
            Log.e("JSONArrayHelper", "concat array2 == null");
            return array1;
        }

        JSONArray outArr = new JSONArray();

        for (int i = 0; i < array1.length(); i++) {
            try {
                // A slot that get rejects is logged and skipped, so later elements move down in
                // the result.
                outArr.put(array1.get(i));
            } catch (JSONException e) {
                Log.e("JSONArrayHelper", "concat JSONException", e);
                e.printStackTrace();
            }
        }

        for (int i = 0; i < array2.length(); i++) {
            try {
                outArr.put(array2.get(i));
            } catch (JSONException e) {
                Log.e("JSONArrayHelper", "concat JSONException", e);
                e.printStackTrace();
            }
        }

        return outArr;
    }

    public static JSONArray remove(JSONArray array, int index) {
        // An index equal to the length passes this check and gives a full copy with nothing
        // removed.
        if ((array == null) || index < 0 || index > array.length()) {
            Log.e("JSONArrayHelper", "remove array == null || index < 0 || index > array.length()");
            return array;
        }

        JSONArray outArr = new JSONArray();

        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                try {
                    outArr.put(array.get(i));
                } catch (JSONException e) {
                    Log.e("JSONArrayHelper", "remove JSONException", e);
                    e.printStackTrace();
                }
            }
        }

        return outArr;
    }

    /**
     * Deep copy by writing the array to text and parsing it again; the default is used only for a
     * null input.
     */
    public static JSONArray clone(JSONArray array, JSONArray defaultValue) {
        JSONArray resultArray = defaultValue;
        if (array == null) {
            Log.e("JSONArrayHelper", "clone array == null");
            return resultArray;
        }
        resultArray = create(array.toString());
        return resultArray;
    }

    public static void putJSONObject(JSONArray array, int index, JSONObject obj) {
        try {
            // org.json pads with null slots when index is past the end, and writing null empties
            // that slot without shifting the others.
            array.put(index, obj);
        } catch (JSONException e) {
            Log.e("JSONArrayHelper", "putJSONObject JSONException", e);
            e.printStackTrace();
        }
    }

    public static void putJSONArray(JSONArray array, int index, JSONArray obj) {
        try {
            array.put(index, obj);
        } catch (JSONException e) {
            Log.e("JSONArrayHelper", "putJSONObject JSONException", e);
            e.printStackTrace();
        }
    }

    /**
     * Scans from the end for the last non-null slot: [a, null, b, null] gives 2, while an empty
     * array, all-null slots or only slot 0 set all give 0.
     */
    public static int getMaxIndex(JSONArray array) {
        int counter = array.length() - 1;
        while (counter > 0) {
            Object o = array.opt(counter);
            if (o != null) {
                return counter;
            }
            counter--;
        }
        return 0;
    }

    /**
     * Compacts by dropping null slots, so [a, null, b] becomes [a, b] and indices change.
     */
    public static JSONArray cleanArray(JSONArray array) {
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) != null) {
                newArray.put(array.opt(i));
            }
        }
        return newArray;
    }

    /**
     * object must not be null, as its equals is called for each element.
     */
    public static boolean arrayContains(Object object, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            Object objInArray = array.opt(i);
            if (object.equals(objInArray)) {
                return true;
            }
        }
        return false;
    }

}
