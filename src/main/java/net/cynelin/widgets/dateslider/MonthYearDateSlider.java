package net.cynelin.widgets.dateslider;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Month and year, optionally within a range.
 */
public class MonthYearDateSlider extends DateSlider {

  public MonthYearDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
    this(context, listener, initialTime, null, null);
  }

  public MonthYearDateSlider(Context context, OnDateSetListener listener, Calendar initialTime,
                             Calendar minTime, Calendar maxTime) {
    super(context, listener, initialTime, minTime, maxTime, Calendar.MONTH, Calendar.YEAR);
  }

  @Override
  protected DateFormat getTitleFormat() {
    return new SimpleDateFormat("MMMM yyyy");
  }
}
