package net.cynelin.widgets.contextualundo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

/**
 * Ends the collapse of a removed row: the item is deleted and the row gets its size and
 * opacity back for reuse.
 */
public class RemoveViewAnimatorListenerAdapter extends AnimatorListenerAdapter {
  private final ContextualUndoView mDismissView;
  private final OnDeleteListener mOnDeleteListener;

  public RemoveViewAnimatorListenerAdapter(ContextualUndoView dismissView, OnDeleteListener onDeleteListener) {
    mDismissView = dismissView;
    mOnDeleteListener = onDeleteListener;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    deleteCurrentItem();
  }

  protected void deleteCurrentItem() {
    mOnDeleteListener.onDeleteItem(mDismissView);
    ViewGroup.LayoutParams lp = mDismissView.getLayoutParams();
    if (lp != null) {
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      mDismissView.setLayoutParams(lp);
    }
    mDismissView.setAlpha(1f);
    mDismissView.setTranslationX(0);
  }

  public interface OnDeleteListener {
    void onDeleteItem(ContextualUndoView view);
  }
}
