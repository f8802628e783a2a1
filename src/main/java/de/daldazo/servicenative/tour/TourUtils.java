/*
 * Static helpers that read trip columns by name from a Cursor and format them for display, plus
 * path templates for a trip's folders. Each reader uses the cursor's current row, so the caller
 * must position the cursor first.
 */
package de.daldazo.servicenative.tour;

import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class TourUtils {

    /**
     * The %s placeholder is left for the caller to fill; the photo and audio paths extend the same
     * folder.
     */
    static public final String PATH_TRIP = Constants.PATH_BASE + "Trip %s/";
    static public final String PATH_TRIP_PHOTO = PATH_TRIP + "Photo";
    static public final String PATH_TRIP_AUDIO = PATH_TRIP + "Audio";

    static public final long getId(Context context, Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    static public final String getTitle(Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // A null or empty name falls back to a localized default title built from the creation
        // date.
        if (null == name || name.length() == 0) {
            name = context.getString(R.string.trips_default_title_s, getDate(cursor));
        }
        return name;
    }

    static public final String getDate(Cursor cursor) {
        // created_at holds epoch milliseconds and is formatted in the default locale's date style.
        long dateInMillis = cursor.getLong(cursor.getColumnIndex("created_at"));
        Date d = new Date(dateInMillis);
        return DateFormat.getDateInstance().format(d);
    }

    static public final String getDuration(Cursor cursor) {
        long durationMillis = cursor.getLong(cursor.getColumnIndex("duration"));
        // Example: 5,430,000 ms gives 1 hour and a remainder of 1,830,000 ms, or 30 whole minutes,
        // so "1h 30min"; seconds are dropped.
        long hours = durationMillis / (60 * 60 * 1000);
        long minutes = durationMillis % (60 * 60 * 1000) / (60 * 1000);
        return String.format(Locale.getDefault(), "%dh %02dmin", hours, minutes);
    }

    static public final String getLength(Cursor cursor) {
        // The stored value is divided by 1000 for kilometres: 1234.5 becomes "1.23 km", with the
        // decimal separator of the default locale.
        float length = cursor.getFloat(cursor.getColumnIndex("length")) / 1000.0f;
        return String.format(Locale.getDefault(), "%.2f km", length);
    }

}
