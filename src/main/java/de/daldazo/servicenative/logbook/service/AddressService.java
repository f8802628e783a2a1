/*
 * Looks up a street address for a trip's goal coordinates and stores it on an already saved trip
 * row. It runs as an IntentService, so the geocoder lookup happens on a worker thread. The intent
 * carries the coordinates and the row id, and the formatted address is written to that row's
 * goal_name column.
 */
package de.daldazo.servicenative.logbook.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

public class AddressService extends IntentService {

    public AddressService() {
        super("AddressService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing coordinate extra falls back to 0, so an intent without coordinates is geocoded
        // at latitude 0, longitude 0.
        final double latitude = intent.getDoubleExtra("goal_lat", 0);
        final double longitude = intent.getDoubleExtra("goal_lng", 0);
        final String id = intent.getStringExtra(LogbookConstants.COL_URI_ID);

        // The Location is only a holder for the coordinates passed to LogbookUtils.getAddress, so
        // its provider name is left empty.
        final Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        final Address address = LogbookUtils.getAddress(this, location);

        final ContentValues values = new ContentValues();
        values.put("goal_name", LogbookUtils.formatAddress(address));

        final ContentResolver resolver = getContentResolver();
        Log.v(LogbookConstants.TAG, "Updating: " + values.toString());

        // Only the row whose _id equals the id extra is updated. String.valueOf keeps the
        // selection argument non-null even when that extra is absent.
        final String selection = "_id = ?";
        final String[] selectionArguments = new String[] {
            String.valueOf(id)
        };

        resolver.update(LogbookProvider.TRACKS_URI, values, selection, selectionArguments);
    }

}
