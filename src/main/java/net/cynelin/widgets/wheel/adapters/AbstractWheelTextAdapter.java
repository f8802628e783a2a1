package net.cynelin.widgets.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters that show one line of text per item.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
  private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
  private static final int DEFAULT_TEXT_SIZE = 24;
  private final Context mContext;
  private int mTextColor = DEFAULT_TEXT_COLOR;
  private float mTextSize = DEFAULT_TEXT_SIZE;
  private int mTextStyle = Typeface.BOLD;
  private Typeface mTypeface;
  private int mItemGravity = Gravity.CENTER;

  protected AbstractWheelTextAdapter(Context context) {
    mContext = context;
  }

  protected abstract CharSequence getItemText(int index);

  @Override
  public View getItem(int index, View convertView) {
    TextView view = (TextView) convertView;
    if (view == null) {
      view = new TextView(mContext);
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
      mContext.getResources().getDisplayMetrics());
    view.setPadding(padding, padding, padding, padding);
    view.setSingleLine();
    view.setGravity(mItemGravity | Gravity.CENTER_VERTICAL);
    view.setTextColor(mTextColor);
    view.setTextSize(mTextSize);
    view.setTypeface(mTypeface, mTextStyle);
    view.setText(getItemText(index));
    return view;
  }

  public void setTextColor(int textColor) {
    mTextColor = textColor;
  }

  public void setTextSize(float textSize) {
    mTextSize = textSize;
  }

  public void setTextStyle(int textStyle) {
    mTextStyle = textStyle;
  }

  public void setTypeface(Typeface typeface) {
    mTypeface = typeface;
  }

  public void setItemGravity(int itemGravity) {
    mItemGravity = itemGravity;
  }
}
