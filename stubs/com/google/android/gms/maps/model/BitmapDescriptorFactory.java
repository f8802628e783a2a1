/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (maps API): marker icons from
 * drawable resources; no rendering.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
