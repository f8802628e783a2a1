/*
 * Stand-in for Google Play services' OnMapReadyCallback (maps API); no rendering.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
