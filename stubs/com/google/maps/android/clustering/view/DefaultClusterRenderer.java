/*
 * Stand-in for android-maps-utils' DefaultClusterRenderer (marker clustering), on top of the
 * maps stand-in: puts one marker per item on the map, filled in by
 * onBeforeClusterItemRendered, and knows which item a marker shows.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final GoogleMap mMap;
    private final Map<Marker, T> mMarkers = new HashMap<Marker, T>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    /** Replaces the markers shown so far with one for each of the given items. */
    public void onItemsChanged(Collection<T> items) {
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        for (T item : items) {
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, options);
            mMarkers.put(mMap.addMarker(options), item);
        }
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    public T getClusterItem(Marker marker) {
        return mMarkers.get(marker);
    }
}
