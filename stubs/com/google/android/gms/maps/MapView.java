/*
 * Stand-in for Google Play services' MapView (maps API): an empty view that holds its
 * GoogleMap, reports the first camera once it is laid out, pans the camera on drags and hands
 * taps to the map; no rendering.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap;
    private final int mTouchSlop;
    private float mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        mMap = new GoogleMap(this);
        mMap.getUiSettings().setZoomControlsEnabled(options == null || options.mZoomControlsEnabled);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            mMap.notifyCameraChange();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                if (mDragging || Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    mMap.dragBy(dx, dy);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.notifyCameraChange();
                } else {
                    mMap.tap(event.getX(), event.getY());
                }
                break;

            default:
                break;
        }
        return true;
    }
}
