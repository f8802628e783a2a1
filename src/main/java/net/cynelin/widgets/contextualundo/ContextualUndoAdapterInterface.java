package net.cynelin.widgets.contextualundo;

import android.view.View;
import android.widget.AdapterView;

/**
 * An adapter whose rows can be swiped away and brought back before the removal is confirmed.
 */
public interface ContextualUndoAdapterInterface {
  void setLayoutResource(int layoutResource);

  void setUndoButtonResource(int undoButtonResource);

  void setOnItemClickListener(AdapterView.OnItemClickListener listener);

  void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener listener);

  /**
   * A row was swiped away; position is the adapter position.
   */
  void onViewSwiped(View view, int position);

  void onListScrolled();

  /**
   * A row was tapped; position is the adapter position.
   */
  void onViewClicked(View view, int position);
}
