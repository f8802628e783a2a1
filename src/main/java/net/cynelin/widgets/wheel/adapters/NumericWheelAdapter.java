package net.cynelin.widgets.wheel.adapters;

import android.content.Context;

/**
 * The numbers from min to max, both included.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
  private final int mMinValue;
  private final int mMaxValue;
  private final String mFormat;

  public NumericWheelAdapter(Context context, int minValue, int maxValue) {
    this(context, minValue, maxValue, null);
  }

  public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
    super(context);
    mMinValue = minValue;
    mMaxValue = maxValue;
    mFormat = format;
  }

  @Override
  public int getItemsCount() {
    return mMaxValue - mMinValue + 1;
  }

  @Override
  protected CharSequence getItemText(int index) {
    int value = mMinValue + index;
    return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
  }
}
