/*
 * Animator listener that writes each animated value into a view's LinearLayout weight. The view
 * must sit in a LinearLayout, and the animator must produce Float values.
 */
package de.daldazo.servicenative;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public class WeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View mView;

    public WeightUpdateListener(View view) {
        mView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
        params.weight = (Float) valueAnimator.getAnimatedValue();
        // Setting the params again requests a new layout, so the weight change shows on each
        // frame.
        mView.setLayoutParams(params);
    }
}
