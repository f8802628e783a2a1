/*
 * Turns touch gestures on an ImageView into a transform matrix: one finger pans the image, two
 * fingers pinch-zoom it about their midpoint, and lifting the last finger snaps it back against
 * the view edges. The touch-down events copy the live matrix into savedMatrix, and each move
 * rebuilds the matrix from that copy. This keeps offsets and scales from compounding across move
 * events. The zoom and offset getters read matrixValues, which are only current after a getValues
 * call on the matrix.
 */
package de.daldazo.servicenative;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PinchZoomListener implements View.OnTouchListener {
    /**
     * Zoom bounds apply to the matrix's absolute x-scale, not to the change within one gesture.
     */
    private static final float MAX_ZOOM = 4.f;
    private static final float MIN_ZOOM = 1.f;

    private enum Mode {
        None, Drag, Zoom
    }

    /**
     * Working transform that is pushed to the view at the end of every onTouch call.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Matrix as it stood when the current drag or pinch began.
     */
    private final Matrix savedMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    /**
     * Touch position at ACTION_DOWN; drag offsets are measured from here for the whole gesture.
     */
    private final PointF start = new PointF();
    private final PointF mid = new PointF();

    /**
     * Finger spacing when the pinch began; dividing the current spacing by it gives the scale
     * factor.
     */
    private double oldDist;

    private Mode mode = Mode.None;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Starting from the view's current matrix means a new gesture continues from whatever
            // transform is already shown.
            matrix.set(view.getImageMatrix());
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = Mode.Drag;
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);

            // Pinch mode starts only if the fingers are more than 10 pixels apart, so a small
            // distance cannot become the divisor of later ratios.
            if (oldDist > 10) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = Mode.Zoom;
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // Lifting one of two fingers ends the gesture, so the remaining finger does not pan
            // until a fresh ACTION_DOWN.
            mode = Mode.None;
            break;

        case MotionEvent.ACTION_UP:
            mode = Mode.None;
            matrix.getValues(matrixValues);
            float dx = 0;
            float dy = 0;
            float originX = getOffsetX();
            float originY = getOffsetY();
            float zoom = getZoom();
            float width = zoom * view.getDrawable().getIntrinsicWidth();
            float height = zoom * view.getDrawable().getIntrinsicHeight();
            // An image narrower than the view is kept fully inside it; a wider one must leave no
            // gap at either edge. Example: view 1000 wide, image 1500, originX -600 puts the right
            // edge at 900, so dx = 1000 + 600 - 1500 = 100 aligns it with the view's right edge.
            if (width < v.getWidth()) {
                if (originX < 0)
                    dx = -originX;
                else if (originX + width > v.getWidth())
                    dx = v.getWidth() - originX - width;
            } else {
                if (originX > 0)
                    dx = -originX;
                else if (originX + width < v.getWidth())
                    dx = v.getWidth() - originX - width;
            }
            // Same edge rules as the x axis, applied to heights.
            if (height < v.getHeight()) {
                if (originY < 0)
                    dy = -originY;
                else if (originY + height > v.getHeight())
                    dy = v.getHeight() - originY - height;
            } else {
                if (originY > 0)
                    dy = -originY;
                else if (originY + height < v.getHeight())
                    dy = v.getHeight() - originY - height;
            }
            matrix.postTranslate(dx, dy);
            break;

        case MotionEvent.ACTION_MOVE:
            if (mode == Mode.Drag) {
                matrix.set(savedMatrix);
                matrix.getValues(matrixValues);

                // The offset is the total movement since ACTION_DOWN, applied to savedMatrix, not
                // an increment since the last move.
                dx = event.getX() - start.x;
                dy = event.getY() - start.y;

                matrix.postTranslate(dx, dy);
            } else if (mode == Mode.Zoom) {
                double newDist = spacing(event);

                if (newDist > 10) {
                    matrix.set(savedMatrix);
                    double scale = newDist / oldDist;
                    matrix.getValues(matrixValues);
                    float currentZoom = getZoom();
                    // The scale is clamped so the resulting zoom stays within [MIN_ZOOM,
                    // MAX_ZOOM]. Example: current zoom 2 and a ratio of 3 would give 6, so scale
                    // becomes 4 / 2 = 2 and the zoom ends at 4.
                    if (currentZoom * scale > MAX_ZOOM)
                        scale = MAX_ZOOM / currentZoom;
                    else if (currentZoom * scale < MIN_ZOOM)
                        scale = MIN_ZOOM / currentZoom;

                    matrix.postScale((float) scale, (float) scale, mid.x, mid.y);
                }
            }

            break;
        }

        view.setImageMatrix(matrix);

        return true;
    }

    /**
     * Returns the Euclidean distance between pointers 0 and 1, so the event must carry at least
     * two pointers.
     */
    private double spacing(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);

        return Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the first two pointer positions into the given point instead of
     * allocating a new one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public float getZoom() {
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getOffsetX() {
        return matrixValues[Matrix.MTRANS_X];
    }

    public float getOffsetY() {
        return matrixValues[Matrix.MTRANS_Y];
    }
}
