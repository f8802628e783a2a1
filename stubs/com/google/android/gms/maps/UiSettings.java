/*
 * Stand-in for Google Play services' UiSettings (maps API): keeps the map's control settings;
 * no rendering.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
