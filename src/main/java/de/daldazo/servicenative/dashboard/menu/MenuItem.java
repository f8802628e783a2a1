/*
 * Describes one dashboard menu entry and converts it between three forms: typed-array resources,
 * JSON kept in shared preferences, and clipboard data. Resource arrays supply the full definition.
 * The JSON and clip forms carry only the id, title and extra data, and rebuild the rest by looking
 * the id up as an R.array field. Extra data lives in a Bundle that is written out as a JSON array
 * of key, value and type entries and read back by setData. startActivity then opens either an
 * activity class named by the item or an external URI taken from that data.
 */
package de.daldazo.servicenative.dashboard.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem {

    public static final String ID_FIELD_NAME = "id";
    public static final String TITLE = "title";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String TYPE = "type";

    private static final String DATA = "data";
    private static final String URI = "uri";
    private static final String WARN = "warn";

    private int mIndent;
    private String mId;
    private int mMenuIconResource;
    private int mDashIconResource;
    private String mTitle;
    private String mClassName;
    private boolean mStickyFlag;
    /**
     * Holds the extras handed to a started activity, or for external entries the "uri" and "warn"
     * values. It stays null when no data is given.
     */
    private Bundle mData;

    private MenuItem(int indent, String id, int menuIconResource, int dashIconResource, String title, String className,
            boolean stickyFlag, String data) {
        this.mIndent = indent;
        this.mId = id;
        this.mMenuIconResource = menuIconResource;
        this.mDashIconResource = dashIconResource;
        this.mTitle = title;
        this.mClassName = className;
        this.mStickyFlag = stickyFlag;
        setData(data);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getId() {
        return mId;
    }

    public int getIndent() {
        return mIndent;
    }

    public int getMenuIconResource() {
        return mMenuIconResource;
    }

    public int getDashIconResource() {
        return mDashIconResource;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setData(Bundle data) {
        this.mData = data;
    }

    /**
     * Leaves mData untouched when the helper yields null or an empty array, so an earlier Bundle
     * survives. Otherwise mData is replaced by a fresh Bundle filled entry by entry, and entries
     * that are not objects are skipped.
     */
    public void setData(String json) {
        JSONArray jsonArray = JSONArrayHelper.create(json);
        if (jsonArray != null) {
            if (jsonArray.length() == 0) {
                return;
            }
            mData = new Bundle();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                appendFromJSON(mData, jsonObject);
            }
        }
    }

    private void appendFromJSON(Bundle data, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // The type must be a fully qualified class name as written by getDataAsJSON. Example:
        // {"key":"warn","value":true,"type":"java.lang.Boolean"} becomes putBoolean("warn", true).
        // Any other type is silently dropped, and a missing key yields an empty-string key.
        String type = jsonObject.optString(TYPE);
        String key = jsonObject.optString(KEY);

        if (Integer.class.getName().equals(type)) {
            data.putInt(key, jsonObject.optInt(VALUE));
        } else if (Long.class.getName().equals(type)) {
            data.putLong(key, jsonObject.optLong(VALUE));
        } else if (String.class.getName().equals(type)) {
            data.putString(key, jsonObject.optString(VALUE));
        } else if (Boolean.class.getName().equals(type)) {
            data.putBoolean(key, jsonObject.optBoolean(VALUE));
        }
    }

    public static MenuItem fromResource(Context context, int resourceId) {
        // The item array is read by position: 0 id, 1 indent, 2 menu icon, 3 dashboard icon, 4
        // title string resource, 5 activity class name, 6 optional sticky flag, 7 optional data
        // JSON. Missing resource ids and the indent default to 0.
        TypedArray menuItemTypedArray = context.getResources().obtainTypedArray(resourceId);

        String id = menuItemTypedArray.getString(0);

        int indent = menuItemTypedArray.getInt(1, 0);

        int menuIconResource = menuItemTypedArray.getResourceId(2, 0);
        int dashIconResource = menuItemTypedArray.getResourceId(3, 0);

        int titleResID = menuItemTypedArray.getResourceId(4, 0);
        // Without a title resource the title is an empty string rather than null.
        String title = "";
        if (titleResID != 0) {
            title = context.getString(titleResID);
        }
        String className = menuItemTypedArray.getString(5);

        boolean stickyFlag = false;
        if (menuItemTypedArray.length() > 6) {
            stickyFlag = menuItemTypedArray.getBoolean(6, false);
        }

        String data = null;
        if (menuItemTypedArray.length() > 7) {
            data = menuItemTypedArray.getString(7);
        }

        // Recycled only after every index has been read, because the array must not be used
        // afterwards.
        menuItemTypedArray.recycle();

        return new MenuItem(indent, id, menuIconResource, dashIconResource, title, className, stickyFlag, data);
    }

    public static List<MenuItem> listFromResource(Context context, int resourceId) {
        List<MenuItem> menuItems = new ArrayList<MenuItem>();

        // Each entry of this outer array is itself the resource id of one item array, which
        // fromResource then reads.
        TypedArray featureGroupIds = context.getResources().obtainTypedArray(resourceId);

        for (int n = 0; n < featureGroupIds.length(); n++) {
            int itemResourceId = featureGroupIds.getResourceId(n, 0);
            menuItems.add(fromResource(context, itemResourceId));
        }

        featureGroupIds.recycle();

        return menuItems;
    }

    public static MenuItem fromFieldName(Context context, String fieldName) {
        int resourceId = 0;
        try {
            // Resolves the id as the name of a static field of R.array, hence the null receiver.
            // An unknown name returns null instead of throwing.
            resourceId = R.array.class.getField(fieldName).getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        return fromResource(context, resourceId);
    }

    public static MenuItem fromJSONObject(Context context, JSONObject jsonItem) {
        String id = jsonItem.optString(ID_FIELD_NAME);
        String title = jsonItem.optString(TITLE);
        String dataJSONArray = jsonItem.optString(DATA);

        // The resource supplies the defaults. A non-empty stored title overrides the resource
        // title, and stored data is applied only when the resource defined none.
        MenuItem menuItem = fromFieldName(context, id);
        if (menuItem == null) {
            return null;
        }
        if (!TextUtils.isEmpty(title)) {
            menuItem.setTitle(title);
        }
        if ((menuItem.mData == null) && !TextUtils.isEmpty(dataJSONArray)) {
            menuItem.setData(dataJSONArray);
        }

        return menuItem;
    }

    public static List<MenuItem> listFromPrefs(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE,
                Context.MODE_PRIVATE);
        // A missing key reads as an empty string. Entries that are not objects, or whose id no
        // longer resolves, are skipped, so the list may be shorter than the stored array.
        JSONArray jsonArray = JSONArrayHelper.create(sharedPreferences.getString(key, ""));

        List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.optJSONObject(i);
            if (jsonItem != null) {
                MenuItem menuItem = MenuItem.fromJSONObject(context, jsonItem);
                if (menuItem != null) {
                    items.add(menuItem);
                }
            }
        }

        return items;
    }

    public JSONObject toJSONObject() {
        JSONObject item = new JSONObject();
        try {
            item.put(ID_FIELD_NAME, mId);
            item.put(TITLE, mTitle);
            // Data is stored as a JSON string rather than a nested array, which matches the
            // optString read in fromJSONObject.
            item.put(DATA, getDataAsJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    public boolean isSticky() {
        return mStickyFlag;
    }

    public void startActivity(Context context) {
        // An empty class name marks an entry that opens a URI instead of an app activity.
        if (TextUtils.isEmpty(mClassName)) { // external
            startActivityExternal(context);
        } else {
            startActivityInternal(context);
        }
    }

    private void startActivityExternal(final Context context) {
        // External entries need data; without it nothing is opened.
        if (mData == null) {
            Log.w("", "Failed to parse data object.");
            return;
        }

        // A missing "warn" key reads as false, so the link opens directly.
        if (mData.getBoolean(WARN)) { // warn and go external
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Dialog alertDialog = builder.setMessage(R.string.common_dialog_warn_external_message)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_dialog_warn_external_button_show,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The URI is read when the button is clicked, not when the
                                    // dialog is built.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.getString(URI)));
                                    context.startActivity(intent);
                                }
                            }).create();
            alertDialog.show();
        } else { // go external
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.getString(URI)));
            context.startActivity(intent);
        }
    }

    private void startActivityInternal(Context context) {
        Class<?> clazz;
        try {
            // mClassName must be a fully qualified class name. Extras are copied from mData when
            // it is present.
            clazz = Class.forName(mClassName);
            Intent intent = new Intent(context, clazz);
            if (mData != null) {
                intent.putExtras(mData);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            // unknown activity class: nothing is started
        }
    }

    public Bundle getData() {
        return mData;
    }

    public String getDataAsJSON() {
        JSONArray dataJSONArray = new JSONArray();

        // With no data the result is "[]".
        if (mData == null) {
            return dataJSONArray.toString();
        }

        Set<String> keySet = mData.keySet();
        for (String key : keySet) {
            try {
                Object object = mData.get(key);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(MenuItem.KEY, key);
                jsonObject.put(MenuItem.VALUE, object);
                // The type is the value's runtime class name, for example java.lang.Integer for a
                // value stored with putInt, which appendFromJSON matches. Values of other types
                // are written but not read back. Key order follows the Bundle's key set.
                jsonObject.put(MenuItem.TYPE, object.getClass().getName());
                dataJSONArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return dataJSONArray.toString();
    }

    public static MenuItem fromClipData(Context context, ClipData clipData) {
        // Items are read by position in the order createClipData writes them: 0 id, 1 data JSON, 2
        // title.
        String id = clipData.getItemAt(0).getText().toString();
        MenuItem menuItem = fromFieldName(context, id);

        String data = clipData.getItemAt(1).getText().toString();
        // The clip's data replaces any data from the resource only when its JSON holds entries, as
        // setData keeps the old Bundle for an empty array.
        menuItem.setData(data);

        String title = clipData.getItemAt(2).getText().toString();
        menuItem.setTitle(title);

        return menuItem;
    }

    public ClipData createClipData() {
        ClipData.Item item = new ClipData.Item(this.getId());
        // Creates a plain-text clip with an empty label. The first item is the id, and the data
        // JSON and title are appended after it in that order.
        ClipData clipData = new ClipData("", new String[] { "text/plain" }, item);

        item = new ClipData.Item(this.getDataAsJSON());
        clipData.addItem(item);

        item = new ClipData.Item(this.getTitle());
        clipData.addItem(item);

        return clipData;
    }

}
