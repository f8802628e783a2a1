/*
 * Abstract touch listener that reports two-finger rotation to subclasses as angle deltas in
 * degrees. A second finger going down records the angle between the two pointers. Each later move
 * reports the difference from the previous angle and then stores the new angle.
 */
package de.daldazo.servicenative;

import android.view.MotionEvent;
import android.view.View;

public abstract class RotationListener implements View.OnTouchListener {
    private float oldAngle;
    private boolean isRotating = false;
    /**
     * Stays set after a rotation ends so that the ACTION_UP which follows is consumed.
     */
    private boolean haveBeenRotating = false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:
            isRotating = true;
            oldAngle = angle(event);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            isRotating = false;
            haveBeenRotating = true;
            break;
        case MotionEvent.ACTION_UP:
            if (haveBeenRotating) {
                haveBeenRotating = false;
            } else {
                // When no rotation happened, returning false leaves the release to the view's own
                // touch handling.
                return false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // When not rotating, execution falls through to default and the move is not consumed.
            if (event.getAction() == MotionEvent.ACTION_MOVE && isRotating) {
                float newAngle = angle(event);
                // The delta is measured from the previous move, so subclasses receive increments,
                // not the total rotation.
                onRotate(newAngle - oldAngle);
                oldAngle = newAngle;
                break;
            }
        default:
            return false;
        }
        return true;
    }

    /**
     * Determine the angle of the vector from the first to the second touch point with respect to the x-axis.
     *
     * @param event event containing two touch points
     *
     * @return the angle (in degrees) between [-180, +180]
     *
     */
    private float angle(MotionEvent event) {
        float x1 = event.getX(0);
        float x2 = event.getX(1);
        float y1 = event.getY(0);
        float y2 = event.getY(1);

        return (float) (Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI);
    }

    protected abstract void onRotate(float angle);
}
