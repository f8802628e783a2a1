package de.daldazo.servicenative.services;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the dealers into the partners table. Known dealers are updated in place
 * so that their row id and favourite flag are kept, dealers the backend no
 * longer lists are removed.
 */
public class DealerUpdateService extends BackendService {

    private static final String[] TEXT_COLUMNS = {
            DealerProvider.KEY_PARTNER_ID, DealerProvider.KEY_NAME, DealerProvider.KEY_STREET,
            DealerProvider.KEY_POSTCODE, DealerProvider.KEY_CITY, DealerProvider.KEY_COUNTRY,
            DealerProvider.KEY_PHONE, DealerProvider.KEY_FAX, DealerProvider.KEY_EMAIL,
            DealerProvider.KEY_FLAGS, DealerProvider.KEY_OPENING_HOURS, DealerProvider.KEY_CATALOG_URL,
            DealerProvider.KEY_WEB_URL
    };

    public DealerUpdateService() {
        super("DealerUpdateService");
    }

    @Override
    protected void sendRequests(Intent intent) {
        BackendRequestHandler.sendGETRequest(getBackendUrl("dealers"), null, 0, this);
    }

    @Override
    public void onHandleResponse(String response, int id) {
        try {
            JSONArray dealers = new JSONArray(response);
            ContentResolver resolver = getContentResolver();
            HashMap<String, Long> rowIds = new HashMap<String, Long>();
            Cursor cursor = resolver.query(DealerProvider.CONTENT_URI,
                    new String[] { DealerProvider.KEY_ID, DealerProvider.KEY_PARTNER_ID }, null, null, null);
            while (cursor.moveToNext()) {
                rowIds.put(cursor.getString(1), cursor.getLong(0));
            }
            cursor.close();

            long now = System.currentTimeMillis();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < dealers.length(); i++) {
                JSONObject dealer = dealers.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (String column : TEXT_COLUMNS) {
                    values.put(column, dealer.optString(column));
                }
                double lat = DealerProvider.deg2rad(dealer.optDouble(DealerProvider.KEY_LATITUDE));
                double lng = DealerProvider.deg2rad(dealer.optDouble(DealerProvider.KEY_LONGITUDE));
                values.put(DealerProvider.KEY_LATITUDE, dealer.optDouble(DealerProvider.KEY_LATITUDE));
                values.put(DealerProvider.KEY_LONGITUDE, dealer.optDouble(DealerProvider.KEY_LONGITUDE));
                values.put(DealerProvider.KEY_LAT_SIN, Math.sin(lat));
                values.put(DealerProvider.KEY_LAT_COS, Math.cos(lat));
                values.put(DealerProvider.KEY_LNG_SIN, Math.sin(lng));
                values.put(DealerProvider.KEY_LNG_COS, Math.cos(lng));
                values.put(DealerProvider.KEY_LAST_UPDATE_TIME, now);

                Long rowId = rowIds.get(dealer.optString(DealerProvider.KEY_PARTNER_ID));
                if (rowId != null) {
                    operations.add(ContentProviderOperation
                            .newUpdate(ContentUris.withAppendedId(DealerProvider.CONTENT_URI, rowId))
                            .withValues(values).build());
                } else {
                    operations.add(ContentProviderOperation.newInsert(DealerProvider.CONTENT_URI)
                            .withValues(values).build());
                }
            }
            operations.add(ContentProviderOperation.newDelete(DealerProvider.CONTENT_URI)
                    .withSelection(DealerProvider.KEY_LAST_UPDATE_TIME + " < ?", new String[] { String.valueOf(now) })
                    .build());

            resolver.applyBatch(DealerProvider.AUTHORITY, operations);
            resolver.notifyChange(DealerProvider.CONTENT_URI, null);
        } catch (Exception e) {
            Log.e("DealerUpdateService", "dealers", e);
        }
    }
}
