/*
 * Stand-in for Google Play services' BitmapDescriptor (maps API): keeps the drawable resource
 * of a marker icon; no rendering.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
