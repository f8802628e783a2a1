package net.cynelin.widgets.contextualundo;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Collapses a row: its height follows the animated value.
 */
public class RemoveViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  private final View mView;

  public RemoveViewAnimatorUpdateListener(View view) {
    mView = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    ViewGroup.LayoutParams lp = mView.getLayoutParams();
    if (lp != null) {
      lp.height = (Integer) animation.getAnimatedValue();
      mView.setLayoutParams(lp);
    }
  }
}
