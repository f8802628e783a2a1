package net.cynelin.widgets.wheel.adapters;

import android.view.View;

/**
 * Supplies the items of a {@link net.cynelin.widgets.wheel.WheelView}.
 */
public interface WheelViewAdapter {
  int getItemsCount();

  /**
   * The view of the item at index; convertView is a view from an earlier call to reuse, or null.
   */
  View getItem(int index, View convertView);
}
