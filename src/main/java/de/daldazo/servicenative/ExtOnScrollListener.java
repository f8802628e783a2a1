/*
 * Turns raw touches on a map and map camera changes into scroll start, scroll finished and touch
 * up callbacks. onTouch records where a touch went down, reports touch up on release and reports a
 * scroll start on moves more than 10 pixels from that point, then forwards every event to the map
 * view itself. onCameraChange reports a touch up on the very first camera change, and a scroll
 * finished whenever the camera target differs from the one last reported.
 */
package de.daldazo.servicenative;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class ExtOnScrollListener implements
        GoogleMap.OnCameraChangeListener,
        View.OnTouchListener {
    private final OnScrollListener mListener;
    private final View mMapView;
    /**
     * Stays at the origin until the first ACTION_DOWN, so a move seen before any down is measured
     * from (0, 0).
     */
    private PointF mLastDown = new PointF();
    /**
     * Null until the first camera change; onCameraChange uses the null to spot that first change.
     */
    private LatLng mLastCenter;

    public ExtOnScrollListener(OnScrollListener listener, View mapView) {
        mListener = listener;
        mMapView = mapView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // remember where the touch started
                mLastDown = new PointF(event.getX(), event.getY());
                // Disallow this motion events to be intercepted by the parent view, so we can process the map drag.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onTouchUp();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // ignore scroll events with small moves
                final float distance = (mLastDown.x - event.getX()) * (mLastDown.x - event.getX())
                        + (mLastDown.y - event.getY()) * (mLastDown.y - event.getY());
                // Squared distance is compared with 100, meaning a radius of 10 pixels without a
                // square root: a move of 6 by 8 gives 36 + 64 = 100 and is ignored, 7 by 8 gives
                // 113 and fires; every further move event past the radius fires onScrollStart
                // again.
                if (mListener != null && distance > 100F) {
                    mListener.onScrollStart();
                }
                break;

            default:
                break;
        }

        // forward event to map view for processing
        if (mMapView != null) {
            mMapView.dispatchTouchEvent(event);
        }
        // Returning true consumes the event here, so the map only receives it through the explicit
        // dispatch above.
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (mListener != null && mLastCenter == null) {
            mListener.onTouchUp();
        }

        final LatLng newCenter = position.target;
        // On the first call mLastCenter is null and equals(null) is false, so the first target is
        // always reported.
        if (!newCenter.equals(mLastCenter)) {
            mLastCenter = newCenter;
            if (mListener != null) {
                mListener.onScrollFinished(mLastCenter);
            }
        }
    }

    public interface OnScrollListener {
        void onScrollStart();

        void onScrollFinished(LatLng position);

        void onTouchUp();
    }
}
