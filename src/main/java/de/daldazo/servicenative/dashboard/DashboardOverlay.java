/*
 * Animates a view into its new place using a copy on this overlay. animateIntoPlace hides the real
 * view and adds a bitmap copy of it to this frame at the old window position. On the next pre-draw
 * the copy slides to the view's new window position. When the animation ends, the copy is removed
 * and the real view is shown again. mTopOffset converts window y coordinates to this overlay's.
 */
package de.daldazo.servicenative.dashboard;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DashboardOverlay extends FrameLayout implements Animator.AnimatorListener {

    private View mViewToAnimate;
    private ImageView mAnimationShadow;
    private int mTopOffset;

    public DashboardOverlay(Context context) {
        super(context);
    }

    public DashboardOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a content view starting 75 px down the window gives an mTopOffset of 75, so
        // a window y of 300 maps to 225 on this overlay.
        int[] myLocation = {0,0};
        getRootView().findViewById(android.R.id.content).getLocationInWindow(myLocation);
        mTopOffset = myLocation[1];
    }

    /**
     * oldX and oldY are the view's previous window coordinates, read before the layout change that
     * moves it.
     */
    public void animateIntoPlace(final View view, final int oldX, final int oldY ) {
        mViewToAnimate = view;
        mViewToAnimate.setAlpha( 0.0f );

        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();

        mAnimationShadow = new ImageView(getContext());
        mAnimationShadow.setImageBitmap(cache);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView( mAnimationShadow, params );

        // The target is read in a pre-draw listener, after layout has placed the view in its new
        // spot but before it is drawn.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Only needed for the first layout pass after the move.
                view.getViewTreeObserver().removeOnPreDrawListener( this );

                int[] locationAfter = {0,0};
                view.getLocationInWindow(locationAfter);

                mAnimationShadow.setTranslationX(oldX);
                mAnimationShadow.setTranslationY( oldY - mTopOffset );

                mAnimationShadow.animate().translationX(locationAfter[0]).translationY(locationAfter[1] - mTopOffset).setDuration(DashboardItemLayout.ANIMATION_DURATION).setListener(DashboardOverlay.this);

                return true;
            }
        });
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removes every child of the overlay, not only the copy, then makes the real view visible
        // again.
        removeAllViews();
        mViewToAnimate.setAlpha( 1.0f );
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
