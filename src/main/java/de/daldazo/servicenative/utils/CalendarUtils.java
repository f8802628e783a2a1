/*
 * Converts a month-and-year text into epoch milliseconds for a working day two weeks before that
 * month begins.
 */
package de.daldazo.servicenative.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Use this class for all date related operations.
 * 
 * 
 */
public class CalendarUtils {

    public static final String CUSTOM_DATE_FORMAT_CALENDAR = "MMMM yyyy";

    /**
     * The pattern parses to the first day of the month at midnight local time, with month names
     * read in the default locale. Going back 14 days keeps the weekday, so a month that starts on
     * a Saturday gives a Saturday, which is then moved 2 days to the Monday. Text that cannot be
     * parsed returns 0.
     */
    public static long calculateCalendarEntryFromString(final String datetext) {
        long linkTime = 0;
        Calendar date = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    CUSTOM_DATE_FORMAT_CALENDAR);
            Date parsedDate = sdf.parse(datetext);
            date.setTime(parsedDate);
            date.add(Calendar.DAY_OF_MONTH, -14);

            // move a weekend date to the following monday
            int weekday = date.get(Calendar.DAY_OF_WEEK);
            if (weekday == Calendar.SATURDAY) {
                date.add(Calendar.DAY_OF_MONTH, 2);
            } else if (weekday == Calendar.SUNDAY) {
                date.add(Calendar.DAY_OF_MONTH, 1);
            }

            linkTime = date.getTime().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return linkTime;
    }
}
