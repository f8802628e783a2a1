package net.cynelin.widgets.dateslider;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Day, month and year.
 */
public class AlternativeDateSlider extends DateSlider {

  public AlternativeDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
    super(context, listener, initialTime, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR);
  }

  @Override
  protected DateFormat getTitleFormat() {
    return DateFormat.getDateInstance(DateFormat.LONG);
  }
}
