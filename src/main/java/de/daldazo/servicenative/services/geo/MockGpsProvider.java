package de.daldazo.servicenative.services.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import de.daldazo.servicenative.BuildConfig;

/**
 * Mocked GPS positions for testing trips, available in debug builds only
 */
public class MockGpsProvider {

    /**
     * @return whether this is a debug build that may set mock locations
     */
    public static boolean hasPermission(Context context) {
        return BuildConfig.DEBUG && context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_MOCK_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
