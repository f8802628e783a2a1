/*
 * Stand-in for Google Play services' GoogleMap (maps API): keeps the camera, markers and
 * lines, reports camera changes, marker and info window taps to the app's listeners on the
 * main thread and takes snapshots of its view; no rendering. A tap within 24 dp of a marker
 * clicks it; a second tap on it clicks its info window.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private Marker mInfoWindowMarker;
    private boolean mMyLocationEnabled;

    GoogleMap(View view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition, mView.getWidth(), mView.getHeight());
        notifyCameraChange();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(
                new GoogleApiClient.Builder(mView.getContext()).build());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mInfoWindowMarker = null;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(mView.getWidth(), 1), Math.max(mView.getHeight(), 1),
                        Bitmap.Config.ARGB_8888);
                mView.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    void notifyCameraChange() {
        final CameraPosition position = mCameraPosition;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    // the finger moved the map by dx, dy pixels
    void dragBy(float dx, float dy) {
        double scale = worldSize();
        double x = worldX(mCameraPosition.target.longitude) - dx / scale;
        double y = worldY(mCameraPosition.target.latitude) - dy / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
        mCameraPosition = new CameraPosition(new LatLng(latitude, x * 360.0 - 180.0), mCameraPosition.zoom);
    }

    void tap(float x, float y) {
        double scale = worldSize();
        double radius = 24 * mView.getResources().getDisplayMetrics().density;
        LatLng target = mCameraPosition.target;
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            double markerX = mView.getWidth() / 2.0
                    + (worldX(marker.getPosition().longitude) - worldX(target.longitude)) * scale;
            double markerY = mView.getHeight() / 2.0
                    + (worldY(marker.getPosition().latitude) - worldY(target.latitude)) * scale;
            if (Math.hypot(markerX - x, markerY - y) <= radius) {
                onMarkerTap(marker);
                return;
            }
        }
        mInfoWindowMarker = null;
    }

    private void onMarkerTap(Marker marker) {
        if (marker == mInfoWindowMarker) {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(marker);
            }
        } else if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            // by default the map centres on the marker and opens its info window
            mInfoWindowMarker = marker;
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    private double worldSize() {
        return 256 * Math.pow(2, mCameraPosition.zoom);
    }

    // Web Mercator: the world is the square 0..1 from the west and from the north
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
