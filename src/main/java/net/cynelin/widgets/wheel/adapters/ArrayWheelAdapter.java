package net.cynelin.widgets.wheel.adapters;

import android.content.Context;

/**
 * One item per array element, shown with its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
  private final T[] mItems;

  public ArrayWheelAdapter(Context context, T[] items) {
    super(context);
    mItems = items;
  }

  @Override
  public int getItemsCount() {
    return mItems.length;
  }

  @Override
  protected CharSequence getItemText(int index) {
    return mItems[index].toString();
  }
}
