package net.cynelin.widgets.contextualundo;

import android.view.View;

/**
 * The undo button's click: the row shows its content again and the owner is told.
 */
public class UndoListener implements View.OnClickListener {
  private final ContextualUndoView mContextualUndoView;
  private final OnUndoListener mOnUndoListener;

  public UndoListener(ContextualUndoView contextualUndoView, OnUndoListener onUndoListener) {
    mContextualUndoView = contextualUndoView;
    mOnUndoListener = onUndoListener;
  }

  @Override
  public void onClick(View v) {
    mContextualUndoView.displayContentView();
    mOnUndoListener.onUndo();
  }

  public interface OnUndoListener {
    void onUndo();
  }
}
