package net.cynelin.widgets.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

import net.cynelin.widgets.wheel.WheelView;
import net.cynelin.widgets.wheel.adapters.ArrayWheelAdapter;
import net.cynelin.widgets.wheel.adapters.NumericWheelAdapter;
import net.cynelin.widgets.wheel.adapters.WheelViewAdapter;

/**
 * A dialog with one wheel per calendar field. OK hands the chosen time to the listener,
 * cancel hands nothing. The selection is kept within the optional minimum and maximum.
 */
public abstract class DateSlider extends Dialog implements View.OnClickListener,
  WheelView.OnWheelChangedListener {
  private static final int YEARS_AROUND = 100;
  private final OnDateSetListener mOnDateSetListener;
  private final Calendar mTime;
  private final Calendar mMinTime;
  private final Calendar mMaxTime;
  private final int[] mFields;
  private final WheelView[] mWheels;
  private Button mOkButton;

  protected DateSlider(Context context, OnDateSetListener listener, Calendar initialTime, int... fields) {
    this(context, listener, initialTime, null, null, fields);
  }

  protected DateSlider(Context context, OnDateSetListener listener, Calendar initialTime,
                       Calendar minTime, Calendar maxTime, int... fields) {
    super(context);
    mOnDateSetListener = listener;
    mTime = Calendar.getInstance();
    if (initialTime != null) {
      mTime.setTimeInMillis(initialTime.getTimeInMillis());
    }
    mMinTime = minTime;
    mMaxTime = maxTime;
    mFields = fields;
    mWheels = new WheelView[fields.length];
    clamp();
  }

  /**
   * The title shown above the wheels: a format with one %s for the current selection,
   * or 0 to show the selection alone.
   */
  protected int getTitleResId() {
    return 0;
  }

  /**
   * How the current selection reads in the title.
   */
  protected abstract DateFormat getTitleFormat();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getContext();
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    LinearLayout wheels = new LinearLayout(context);
    wheels.setGravity(Gravity.CENTER_HORIZONTAL);
    for (int i = 0; i < mFields.length; i++) {
      mWheels[i] = new WheelView(context);
      mWheels[i].setOnWheelChangedListener(this);
      wheels.addView(mWheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
    root.addView(wheels);
    LinearLayout buttons = new LinearLayout(context);
    mOkButton = new Button(context);
    mOkButton.setText(android.R.string.ok);
    mOkButton.setOnClickListener(this);
    Button cancelButton = new Button(context);
    cancelButton.setText(android.R.string.cancel);
    cancelButton.setOnClickListener(this);
    buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    buttons.addView(mOkButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    root.addView(buttons);
    setContentView(root);
    updateWheels();
  }

  public void setTime(Calendar time) {
    mTime.setTimeInMillis(time.getTimeInMillis());
    clamp();
    updateWheels();
  }

  @Override
  public void onClick(View v) {
    if (v == mOkButton && mOnDateSetListener != null) {
      mOnDateSetListener.onDateSet(this, (Calendar) mTime.clone());
    }
    dismiss();
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    for (int i = 0; i < mWheels.length; i++) {
      if (mWheels[i] == wheel) {
        int field = mFields[i];
        int first = field == Calendar.YEAR ? getFirstYear() : mTime.getActualMinimum(field);
        int value = first + newValue;
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
          // keep the day within the new month
          int day = mTime.get(Calendar.DAY_OF_MONTH);
          mTime.set(Calendar.DAY_OF_MONTH, 1);
          mTime.set(field, value);
          mTime.set(Calendar.DAY_OF_MONTH, Math.min(day, mTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
          mTime.set(field, value);
        }
      }
    }
    clamp();
    updateWheels();
  }

  private void clamp() {
    if (mMinTime != null && mTime.before(mMinTime)) {
      mTime.setTimeInMillis(mMinTime.getTimeInMillis());
    }
    if (mMaxTime != null && mTime.after(mMaxTime)) {
      mTime.setTimeInMillis(mMaxTime.getTimeInMillis());
    }
  }

  private int getFirstYear() {
    return mMinTime != null ? mMinTime.get(Calendar.YEAR) : Calendar.getInstance().get(Calendar.YEAR) - YEARS_AROUND;
  }

  private int getLastYear() {
    return mMaxTime != null ? mMaxTime.get(Calendar.YEAR) : Calendar.getInstance().get(Calendar.YEAR) + YEARS_AROUND;
  }

  private void updateWheels() {
    String selection = getTitleFormat().format(mTime.getTime());
    int titleResId = getTitleResId();
    setTitle(titleResId != 0 ? getContext().getString(titleResId, selection) : selection);
    for (int i = 0; i < mWheels.length; i++) {
      if (mWheels[i] == null) {
        return;
      }
      int field = mFields[i];
      WheelViewAdapter adapter;
      int first;
      if (field == Calendar.YEAR) {
        first = getFirstYear();
        adapter = new NumericWheelAdapter(getContext(), first, Math.max(first, getLastYear()));
      } else if (field == Calendar.MONTH) {
        first = 0;
        adapter = new ArrayWheelAdapter<>(getContext(),
          Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
      } else {
        first = mTime.getActualMinimum(field);
        adapter = new NumericWheelAdapter(getContext(), first, mTime.getActualMaximum(field),
          field == Calendar.MINUTE ? "%02d" : null);
      }
      mWheels[i].setCyclic(field != Calendar.YEAR);
      mWheels[i].setViewAdapter(adapter);
      mWheels[i].setCurrentItem(mTime.get(field) - first);
    }
  }

  public interface OnDateSetListener {
    void onDateSet(DateSlider view, Calendar selectedDate);
  }
}
