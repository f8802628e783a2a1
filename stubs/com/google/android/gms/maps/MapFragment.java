/*
 * Stand-in for Google Play services' MapFragment (maps API): a framework fragment showing a
 * MapView; no rendering.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext(), new GoogleMapOptions());
        return mMapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView = null;
    }

    public GoogleMap getMap() {
        return mMapView != null ? mMapView.getMap() : null;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GoogleMap map = getMap();
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
