package net.cynelin.widgets.contextualundo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.cynelin.widgets.R;

/**
 * A list whose rows can be swiped away with undo. It needs a {@link ContextualUndoAdapterInterface};
 * the undo row layout and its button id come from the ContextualUndoLayout attributes. Item
 * clicks and deletions go through the adapter, whether the listeners are set before or after it.
 */
public class ContextualUndoListView extends ListView {
  private ContextualUndoAdapterInterface mUndoAdapter;
  private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
  private OnItemClickListener mOnItemClickListener;
  private int mLayoutResource = -1;
  private int mUndoButtonResource = -1;

  public ContextualUndoListView(Context context) {
    super(context);
  }

  public ContextualUndoListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContextualUndoLayout);
    mLayoutResource = typedArray.getResourceId(R.styleable.ContextualUndoLayout_layoutResource, -1);
    mUndoButtonResource = typedArray.getResourceId(R.styleable.ContextualUndoLayout_undoButtonResource, -1);
    typedArray.recycle();
  }

  public void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener onDeleteListener) {
    mOnDeleteListener = onDeleteListener;
    if (mUndoAdapter != null) {
      mUndoAdapter.setOnDeleteListener(onDeleteListener);
    }
  }

  @Override
  public void setOnItemClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
    if (mUndoAdapter != null) {
      mUndoAdapter.setOnItemClickListener(listener);
    }
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    if (adapter instanceof ContextualUndoAdapterInterface) {
      mUndoAdapter = (ContextualUndoAdapterInterface) adapter;
      mUndoAdapter.setLayoutResource(mLayoutResource);
      mUndoAdapter.setUndoButtonResource(mUndoButtonResource);
      mUndoAdapter.setOnDeleteListener(mOnDeleteListener);
      mUndoAdapter.setOnItemClickListener(mOnItemClickListener);
      setOnTouchListener(new ContextualUndoListViewTouchListener(this, mUndoAdapter));
    } else {
      mUndoAdapter = null;
      setOnTouchListener(null);
    }
  }

  /**
   * Rows of the adapter are clicked through it, headers and footers as usual.
   */
  @Override
  public boolean performItemClick(View view, int position, long id) {
    int adapterPosition = position - getHeaderViewsCount();
    if (mUndoAdapter == null || adapterPosition < 0
      || adapterPosition >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
      return super.performItemClick(view, position, id);
    }
    mUndoAdapter.onViewClicked(view, adapterPosition);
    return true;
  }
}
