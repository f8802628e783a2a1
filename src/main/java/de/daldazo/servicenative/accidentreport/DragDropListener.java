/*
 * Base touch listener that lets a view be dragged around inside its FrameLayout parent. Subclasses
 * supply the onDrag, onMove and onDrop hooks, called on touch down, after each repositioning and
 * on touch up. Move events set the view's left and top margins so it stays centred under the
 * finger while remaining inside the parent's bounds.
 */
package de.daldazo.servicenative.accidentreport;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

abstract public class DragDropListener implements View.OnTouchListener {

        protected abstract void onDrag();
        protected abstract void onMove();
        protected abstract void onDrop();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction() & MotionEvent.ACTION_MASK;

            // Down and up return false, so the view's own touch handling also sees them; move and
            // every other action return true.
            if (action == MotionEvent.ACTION_DOWN) {
                onDrag();
                return false;
            } else if (action == MotionEvent.ACTION_UP) {
                onDrop();
                return false;
            } else if (action == MotionEvent.ACTION_MOVE) {

                // This cast requires the dragged view to sit directly in a FrameLayout.
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();

                ViewGroup vg = (ViewGroup) v.getParent();
                int parentHeight = vg.getHeight();
                int parentWidth = vg.getWidth();

                int viewWidth = v.getWidth();
                int dX = viewWidth / 2;
                int viewHeight = v.getHeight();
                int dY = viewHeight / 2;

                int[] vgLocation = new int[]{0,0};
                vg.getLocationOnScreen(vgLocation);

                // Raw screen coordinates minus the parent's screen position give the touch point
                // relative to the parent's top-left corner.
                int x = (int) (event.getRawX() - vgLocation[0]);
                int y = (int) (event.getRawY() - vgLocation[1]);

                // keep the view inside the left edge of the parent while dragging
                if(x-dX <=0) {
                    lParams.leftMargin = 0;
                }
                // keep the view inside the right edge of the parent while dragging
                else if (x+dX >= parentWidth) {
                    lParams.leftMargin = parentWidth - v.getWidth();
                }
                else {
                    lParams.leftMargin = x-dX;
                }

                // keep the view inside the top and bottom edges while dragging
                if(y-dY <= 0) {
                    lParams.topMargin = 0;
                }
                else if (y+dY >= parentHeight) {
                    lParams.topMargin = parentHeight-v.getHeight();
                }
                else {
                    lParams.topMargin = y-dY;
                }
                // Top-left gravity makes the margins measure from the parent's corner; other
                // gravity values would shift the view by its alignment.
                lParams.gravity = Gravity.TOP | Gravity.LEFT;
                v.setLayoutParams(lParams);
                onMove();
            }
            return true;
        }
    }
