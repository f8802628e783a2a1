package net.cynelin.widgets.contextualundo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row that shows either its content or, once swiped away, an undo row in its place.
 */
public class ContextualUndoView extends FrameLayout {
  private final View mUndoView;
  private View mContentView;
  private long mItemId;

  public ContextualUndoView(Context context, int undoLayoutResId) {
    super(context);
    mUndoView = LayoutInflater.from(context).inflate(undoLayoutResId, this, false);
    mUndoView.setVisibility(View.GONE);
    addView(mUndoView);
  }

  public void updateContentView(View contentView) {
    if (contentView != mContentView) {
      if (mContentView != null) {
        removeView(mContentView);
      }
      mContentView = contentView;
      addView(contentView);
    }
  }

  public View getContentView() {
    return mContentView;
  }

  public void setItemId(long itemId) {
    mItemId = itemId;
  }

  public long getItemId() {
    return mItemId;
  }

  public boolean isContentDisplayed() {
    return mContentView != null && mContentView.getVisibility() == View.VISIBLE;
  }

  public void displayUndo() {
    if (mContentView != null) {
      mContentView.setVisibility(View.GONE);
    }
    mUndoView.setVisibility(View.VISIBLE);
  }

  public void displayContentView() {
    if (mContentView != null) {
      mContentView.setVisibility(View.VISIBLE);
    }
    mUndoView.setVisibility(View.GONE);
  }
}
