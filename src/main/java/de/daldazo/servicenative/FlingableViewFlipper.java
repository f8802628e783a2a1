/*
 * A ViewFlipper that detects quick horizontal flings with a GestureDetector and reports them to an
 * optional OnSwipeListener as swipe left or swipe right. It does not change the displayed child
 * itself; that is left to the listener. Both onInterceptTouchEvent and onTouchEvent feed the same
 * detector, so a fling is caught whether the touch lands on a child or on the flipper. Before each
 * event an optional veto listener is asked, with the index of the displayed child, whether swiping
 * is allowed; a veto passes the event to the plain ViewFlipper handling.
 */
package de.daldazo.servicenative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class FlingableViewFlipper extends ViewFlipper {
    public interface OnSwipeListener {
        public void onSwipeLeft();

        public void onSwipeRight();
    }

    /**
     * Called before a gesture is detected, you can return true if you are in a state which shouldn't be swiped.
     */
    public interface OnSwipeVetoListener {
        public boolean onSwipeVeto(int currentDisplayedChild);
    }

    private final GestureDetector mGestures;
    private OnSwipeListener mListener;
    private OnSwipeVetoListener mVetoListener;

    public FlingableViewFlipper(Context context) {
        this(context, null);
    }

    public FlingableViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);

        // All thresholds are raw pixels and pixels per second, not scaled by screen density.
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            private static final int SWIPE_MIN_DISTANCE = 120;
            private static final int SWIPE_MAX_OFF_PATH = 250;
            private static final int SWIPE_THRESHOLD_VELOCITY = 200;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling drifting more than 250 pixels vertically is not treated as a horizontal
                // swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                } else {
                    // horizontal swipe
                    if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Example: down at x=400, up at x=250 with velocityX of -300 gives 150 >
                        // 120 and 300 > 200, so it counts as a swipe left.
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                            onSwipeLeft();
                            return true;
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                            onSwipeRight();
                            return true;
                        }
                    }

                    // Flings that are too slow or too short fall through to the default, which
                    // reports them as not handled.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((mVetoListener != null) && mVetoListener.onSwipeVeto(getDisplayedChild())) {
            return super.onInterceptTouchEvent(ev);
        }

        // Returning true from the intercept takes the rest of the gesture away from the child
        // views.
        if (mGestures.onTouchEvent(ev))
            return true;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((mVetoListener != null) && mVetoListener.onSwipeVeto(getDisplayedChild())) {
            return super.onTouchEvent(event);
        }

        if (mGestures.onTouchEvent(event))
            return true;

        return super.onTouchEvent(event);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }

    public void setOnSwipeVetoListener(OnSwipeVetoListener listener) {
        mVetoListener = listener;
    }

    /**
     * Forwards only when a listener is set; without one the fling is still consumed.
     */
    private void onSwipeRight() {
        if (mListener != null)
            mListener.onSwipeRight();
    }

    private void onSwipeLeft() {
        if (mListener != null)
            mListener.onSwipeLeft();
    }
}
