/*
 * Stand-in for Google Play services' GoogleMapOptions (maps API): the settings a map view
 * starts with; no rendering.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    boolean mZoomControlsEnabled = true;

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }
}
