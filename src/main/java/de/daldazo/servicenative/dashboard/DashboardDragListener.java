/*
 * Drag listener for the dashboard's center area that swaps the service button for a remove target
 * while a drag runs. On start the service button shrinks and fades out in 100 ms while the remove
 * view zooms in from 150% to full size. Entering and leaving the area switch its icon between open
 * and closed trash. On end both animations reverse over 200 ms, and the closed icon is restored
 * once the fade-out finishes.
 */
package de.daldazo.servicenative.dashboard;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import de.daldazo.servicenative.DummyDragListener;
import de.daldazo.servicenative.R;

class DashboardDragListener extends DummyDragListener {

    private final View mServiceButton;
    private final TextView mRemoveHoverView;

    DashboardDragListener(Activity context, OnDragListener listener) {
        super(listener);
        mServiceButton = context.findViewById(R.id.serviceButton);
        mRemoveHoverView = (TextView) context.findViewById(R.id.removeHover);
    }

    @Override
    protected void handleDragStart() {
        super.handleDragStart();

        mServiceButton.animate().scaleX(0).scaleY(0).alpha(0).setInterpolator(new AccelerateInterpolator()).setDuration(100);
        mRemoveHoverView.setAlpha(0);
        mRemoveHoverView.setVisibility(View.VISIBLE);
        mRemoveHoverView.setScaleX(1.5f);
        mRemoveHoverView.setScaleY(1.5f);
        mRemoveHoverView.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(100);
    }

    @Override
    protected void handleDragEnd() {
        mServiceButton.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(200);
        // The remove view stays VISIBLE at alpha 0 afterwards; resetting the icon in
        // onAnimationEnd means the next drag starts with a closed trash even if the last one ended
        // while the open icon was shown.
        mRemoveHoverView.animate().scaleX(1.5f).scaleY(1.5f).alpha(0).setInterpolator(new AccelerateInterpolator()).setDuration(200).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRemoveHoverView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_trash_closed, 0, 0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    @Override
    protected void handleDragEntered() {
        mRemoveHoverView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_trash_open, 0, 0, 0);
    }

    @Override
    protected void handleDragExited() {
        mRemoveHoverView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_btn_trash_closed, 0, 0, 0);
    }
}
