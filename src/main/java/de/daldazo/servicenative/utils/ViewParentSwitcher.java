package de.daldazo.servicenative.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewParentSwitcher {

    /**
     * Change parent of a view exactly on the view position.
     * @param child the child to be moved.
     * @param parent the new parent.
     */
    public static void switchParent(final View child, final FrameLayout parent) {

        // Assumes the current parent, if any, is a ViewGroup.
        final ViewGroup oldParent = (ViewGroup) child.getParent();

        // Skip if same parent
        if (parent == oldParent) return;

        // The same params object is changed and reused, so it must be FrameLayout params.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();

        // center if null parent
        if (oldParent == null) {

            // With no previous position to keep, the child is centered.
            params.gravity = Gravity.CENTER;
            parent.addView(child, params);

        } else {

            final float originalRotation = child.getRotation();
            // Rotation is cleared so the screen position read is the unrotated one. It is restored
            // after the move.
            child.setRotation(0);

            // The margins below are measured from the top-left corner, so gravity must match.
            params.gravity = Gravity.LEFT | Gravity.TOP;

            final int[] oldParentPosition = new int[2];
            final int[] newParentPosition = new int[2];

            // get offset on screen
            child.getLocationOnScreen(oldParentPosition);

            // remove from old parent
            oldParent.removeView(child);

            // get new offset in new parent
            parent.getLocationOnScreen(newParentPosition);

            // compensate padding and position
            final int offsetPaddingLeft = parent.getPaddingLeft();
            final int offsetPaddingTop = parent.getPaddingTop();
            // For example, the child at screen x 300, the new parent at 100 and left padding 20
            // give a left margin of 180.
            final int offsetX = oldParentPosition[0] - newParentPosition[0] - offsetPaddingLeft;
            final int offsetY = oldParentPosition[1] - newParentPosition[1] - offsetPaddingTop;

            // set margin
            params.setMargins(offsetX, offsetY, 0, 0);

            // add to new parent
            parent.addView(child, params);
            child.setRotation(originalRotation);

        }


    }

}
