/*
 * Stand-in for Google Play services' Marker (maps API): a marker the map holds, made by
 * GoogleMap.addMarker; no rendering.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final Collection<Marker> mOwner;

    public Marker(MarkerOptions options, Collection<Marker> owner) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mOwner = owner;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
