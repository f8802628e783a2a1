package de.daldazo.servicenative.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    private static Calendar entry(String month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(CalendarUtils.calculateCalendarEntryFromString(month));
        return c;
    }

    @Test
    public void entryIsTwoWeeksBeforeTheMonthOnAWorkday() {
        Calendar weekday = entry("April 2025"); // 18 March 2025, a Tuesday
        assertEquals(Calendar.MARCH, weekday.get(Calendar.MONTH));
        assertEquals(18, weekday.get(Calendar.DAY_OF_MONTH));

        Calendar saturday = entry("March 2025"); // 15 February 2025 -> Monday 17
        assertEquals(17, saturday.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MONDAY, saturday.get(Calendar.DAY_OF_WEEK));

        Calendar sunday = entry("June 2025"); // 18 May 2025 -> Monday 19
        assertEquals(19, sunday.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MONDAY, sunday.get(Calendar.DAY_OF_WEEK));

        assertEquals(0, CalendarUtils.calculateCalendarEntryFromString("no date"));
    }
}
