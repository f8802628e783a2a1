package net.cynelin.widgets.numberpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.cynelin.widgets.wheel.WheelView;
import net.cynelin.widgets.wheel.adapters.NumericWheelAdapter;

/**
 * An odometer: one wheel per digit. The value stays within the range given with
 * {@link #setValues(int, int, int)}.
 */
public class NumberPicker extends LinearLayout implements WheelView.OnWheelChangedListener {
  private static final int DEFAULT_DIGITS = 6;
  private static final int VISIBLE_ITEMS = 3;
  private WheelView[] mWheels = new WheelView[0];
  private Typeface mTypeface;
  private float mTextSize = 24;
  private int mTextColor = 0xFF101010;
  private int mMinValue;
  private int mMaxValue = Integer.MAX_VALUE;

  public NumberPicker(Context context) {
    this(context, null);
  }

  public NumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);
    setNumberOfDigits(DEFAULT_DIGITS);
  }

  public void setNumberOfDigits(int digits) {
    int value = getValue();
    removeAllViews();
    mWheels = new WheelView[digits];
    for (int i = 0; i < digits; i++) {
      mWheels[i] = new WheelView(getContext());
      mWheels[i].setCyclic(true);
      mWheels[i].setVisibleItems(VISIBLE_ITEMS);
      mWheels[i].setOnWheelChangedListener(this);
      addView(mWheels[i], new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    updateAdapters();
    showValue(value);
  }

  public void setTypeface(Typeface typeface) {
    mTypeface = typeface;
    updateAdapters();
  }

  public void setTextSize(float size) {
    mTextSize = size;
    updateAdapters();
  }

  public void setTextColor(int color) {
    mTextColor = color;
    updateAdapters();
  }

  public void setValues(int value, int minValue, int maxValue) {
    mMinValue = minValue;
    mMaxValue = maxValue;
    showValue(value);
  }

  public int getValue() {
    int value = 0;
    for (WheelView wheel : mWheels) {
      value = value * 10 + wheel.getCurrentItem();
    }
    return value;
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    showValue(getValue());
  }

  private void showValue(int value) {
    value = Math.max(mMinValue, Math.min(mMaxValue, value));
    for (int i = mWheels.length - 1; i >= 0; i--) {
      mWheels[i].setCurrentItem(value % 10);
      value /= 10;
    }
  }

  private void updateAdapters() {
    for (WheelView wheel : mWheels) {
      NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(), 0, 9);
      adapter.setTypeface(mTypeface);
      adapter.setTextSize(mTextSize);
      adapter.setTextColor(mTextColor);
      adapter.setTextStyle(Typeface.NORMAL);
      wheel.setViewAdapter(adapter);
    }
  }
}
