/*
 * Stand-in for android-maps-utils' ClusterManager (marker clustering), on top of the maps
 * stand-in: keeps its items, shows each as a marker of its own through the renderer and hands
 * a tap on a marker's info window to the item listener; items are not grouped.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final List<T> mItems = new ArrayList<T>();
    private DefaultClusterRenderer<T> mRenderer;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mRenderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
    }

    public void clearItems() {
        synchronized (mItems) {
            mItems.clear();
        }
    }

    public void addItem(T item) {
        synchronized (mItems) {
            mItems.add(item);
        }
    }

    public void cluster() {
        List<T> items;
        synchronized (mItems) {
            items = new ArrayList<T>(mItems);
        }
        mRenderer.onItemsChanged(items);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // items are never grouped, so a new zoom changes nothing
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // the map then opens the marker's info window
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        if (item != null && mOnClusterItemInfoWindowClickListener != null) {
            mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }
}
