/*
 * Stand-in for Google Play services' CameraUpdate (maps API): a camera move, worked out
 * against the map's current camera and view size in Web Mercator; no rendering.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
        }
        return new CameraPosition(mBounds.getCenter(), fitZoom(width - 2 * mPadding, height - 2 * mPadding));
    }

    // the nearest zoom at which the bounds fit into the given pixels (256 pixel world at zoom 0)
    private float fitZoom(int width, int height) {
        double lngFraction = GoogleMap.worldX(mBounds.northeast.longitude) - GoogleMap.worldX(mBounds.southwest.longitude);
        double latFraction = GoogleMap.worldY(mBounds.southwest.latitude) - GoogleMap.worldY(mBounds.northeast.latitude);
        double zoom = Math.min(log2(Math.max(width, 1) / 256.0 / lngFraction),
                log2(Math.max(height, 1) / 256.0 / latFraction));
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
