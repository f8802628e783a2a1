package net.cynelin.widgets.dateslider;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Hour and minute.
 */
public class TimeSlider extends DateSlider {

  public TimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
    super(context, listener, initialTime, Calendar.HOUR_OF_DAY, Calendar.MINUTE);
  }

  @Override
  protected DateFormat getTitleFormat() {
    return DateFormat.getTimeInstance(DateFormat.SHORT);
  }
}
