package net.cynelin.widgets.contextualundo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import net.cynelin.widgets.R;

/**
 * A vertical layout whose children can be swiped away with undo. Each added child is wrapped
 * in a {@link ContextualUndoView} with the child's id as item id. The removal is confirmed by
 * the next swipe, a scroll or {@link #removePreviousContextualUndoIfPresent()}, and then the
 * {@link RemoveViewAnimatorListenerAdapter.OnDeleteListener} gets the wrapper.
 */
public class ContextualUndoLayout extends LinearLayout implements UndoListener.OnUndoListener {
  private final int mLayoutResource;
  private final int mUndoButtonResource;
  private final ContextualUndoListViewTouchListener mTouchListener;
  private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
  private ContextualUndoView mRemovedView;

  public ContextualUndoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContextualUndoLayout);
    mLayoutResource = typedArray.getResourceId(R.styleable.ContextualUndoLayout_layoutResource, -1);
    mUndoButtonResource = typedArray.getResourceId(R.styleable.ContextualUndoLayout_undoButtonResource, -1);
    typedArray.recycle();
    mTouchListener = new ContextualUndoListViewTouchListener(this, new ContextualUndoAdapterInterface() {
      @Override
      public void setLayoutResource(int layoutResource) {
      }

      @Override
      public void setUndoButtonResource(int undoButtonResource) {
      }

      @Override
      public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
      }

      @Override
      public void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener listener) {
      }

      @Override
      public void onViewSwiped(View view, int position) {
        ContextualUndoView undoView = (ContextualUndoView) view;
        undoView.setAlpha(1f);
        undoView.setTranslationX(0);
        if (undoView.isContentDisplayed()) {
          undoView.displayUndo();
          removePreviousContextualUndoIfPresent();
          mRemovedView = undoView;
        } else if (undoView == mRemovedView) {
          removePreviousContextualUndoIfPresent();
        }
      }

      @Override
      public void onListScrolled() {
        removePreviousContextualUndoIfPresent();
      }

      @Override
      public void onViewClicked(View view, int position) {
        // the children handle their own clicks
      }
    });
  }

  public void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener onDeleteListener) {
    mOnDeleteListener = onDeleteListener;
  }

  public void removePreviousContextualUndoIfPresent() {
    if (mRemovedView != null) {
      ContextualUndoView removedView = mRemovedView;
      mRemovedView = null;
      if (mOnDeleteListener != null) {
        mOnDeleteListener.onDeleteItem(removedView);
      }
    }
  }

  @Override
  public void onUndo() {
    mRemovedView = null;
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    if (child instanceof ContextualUndoView) {
      super.addView(child, index, params);
      return;
    }
    ContextualUndoView wrapper = new ContextualUndoView(getContext(), mLayoutResource);
    wrapper.updateContentView(child);
    wrapper.setItemId(child.getId());
    wrapper.findViewById(mUndoButtonResource).setOnClickListener(new UndoListener(wrapper, this));
    wrapper.displayContentView();
    super.addView(wrapper, index, params);
  }

  @Override
  public void removeView(View view) {
    if (view == mRemovedView) {
      mRemovedView = null;
    }
    super.removeView(view);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return mTouchListener.onTouch(this, event) && event.getActionMasked() == MotionEvent.ACTION_MOVE;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mTouchListener.onTouch(this, event);
    return true;
  }
}
