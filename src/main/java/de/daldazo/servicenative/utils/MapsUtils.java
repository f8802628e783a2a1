/*
 * Stores and restores the map camera's center and zoom in the app's private shared preferences.
 * saveView writes latitude, longitude and zoom as floats, so coordinates lose double precision.
 * restoreView animates to the saved center when both coordinates are stored. Otherwise it connects
 * a GoogleApiClient with location services and, once connected, moves to the last known location
 * at the stored or default zoom, then disconnects.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.Constants;

public class MapsUtils {

    private static final String SP_KEY_LATITUDE = "vwserviceapp.maps.LATITUDE";

    private static final String SP_KEY_LONGITUDE = "vwserviceapp.maps.LONGITUDE";

    private static final String SP_KEY_ZOOM = "vwserviceapp.maps.ZOOM";

    public static void saveView(final Context context, final GoogleMap map) {
        CameraPosition mapCenter = map.getCameraPosition();
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat(SP_KEY_LATITUDE, (float) mapCenter.target.latitude);
        editor.putFloat(SP_KEY_LONGITUDE, (float) mapCenter.target.longitude);
        editor.putFloat(SP_KEY_ZOOM, mapCenter.zoom);
        // apply commits the edit to memory at once and writes it to disk in the background.
        editor.apply();
    }

    public static void restoreView(final Context context, final GoogleMap map) {
        final SharedPreferences preferences = getPreferences(context);
        // NaN defaults mark coordinates that were never saved.
        float latitude = preferences.getFloat(SP_KEY_LATITUDE, Float.NaN);
        float longitude = preferences.getFloat(SP_KEY_LONGITUDE, Float.NaN);
        // Zoom 16 is used when none is stored, also in the last-known-location path.
        final float zoom = preferences.getFloat(SP_KEY_ZOOM, 16.0f);
        if (!Float.isNaN(latitude) && !Float.isNaN(longitude)) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        } else {
            final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
            client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(final Bundle connectionHint) {
                    final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
                    // With no last known location the camera stays where it is.
                    if (lastLocation != null) {
                        map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), zoom));
                    }
                    // The client is disconnected after this single read, whether or not a location
                    // was found.
                    client.disconnect();
                }

                @Override
                public void onConnectionSuspended(final int cause) {
                }
            });
            // The connection is made asynchronously, so the camera moves only later, in
            // onConnected.
            client.connect();
        }
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
    }
}
