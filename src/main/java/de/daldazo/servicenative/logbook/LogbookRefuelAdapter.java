/*
 * A cursor adapter over refuel rows that fills each list item with the entry's date, liters and
 * total price, showing blank text where the stored value is a sentinel.
 */
package de.daldazo.servicenative.logbook;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.tour.ContextualUndoResourceCursorAdapter;

import java.text.DateFormat;
import java.util.Date;

public class LogbookRefuelAdapter extends ContextualUndoResourceCursorAdapter {

    private final DateFormat mDateFormat;

    public LogbookRefuelAdapter(final Context context, Cursor cursor) {
        super(context, R.layout.logbook_refuel_single_item, cursor, false);

        // Medium date format of the device locale, built once and reused for every bound row.
        mDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        int idColumnIndex = cursor.getColumnIndex("_id");
        int dateColumnIndex = cursor.getColumnIndex("date");
        int literColumnIndex = cursor.getColumnIndex("liter");
        int totalPriceColumnIndex = cursor.getColumnIndex("total_price");
        int mileageColumnIndex = cursor.getColumnIndex("mileage");

        long id = cursor.getLong(idColumnIndex);
        long date = cursor.getLong(dateColumnIndex);
        double liter = cursor.getDouble(literColumnIndex);
        double totalPrice = cursor.getDouble(totalPriceColumnIndex);
        int mileage = cursor.getInt(mileageColumnIndex);

        // The row view keeps the _id as its view id, cast to int, and the mileage as its tag, so
        // code holding only the view can read both without the cursor.
        view.setId((int) id);
        view.setTag(mileage);

        TextView dateTextView = (TextView) view.findViewById(R.id.logbook_refuel_list_item_date);
        TextView literTextView = (TextView) view.findViewById(R.id.logbook_refuel_list_item_liter);
        TextView totalPriceTextView = (TextView) view.findViewById(R.id.logbook_refuel_list_item_total_price);

        // A date of 0, which updateData stores when the date is empty or unparsable, shows as
        // blank.
        if (date > 0)
            dateTextView.setText(mDateFormat.format(new Date(date)));
        else
            dateTextView.setText("");
        // -1 is the sentinel for an empty field, so only values above it are formatted; for
        // example, 40.0 goes into the liter string resource.
        if (liter > -1)
            literTextView.setText(context.getString(R.string.logbook_common_unit_liter_s, liter));
        else
            literTextView.setText("");
        if (totalPrice > -1)
            totalPriceTextView.setText(context.getString(R.string.currency_s, totalPrice));
        else
            totalPriceTextView.setText("");

        TypefaceUtils.setBook(dateTextView,literTextView,totalPriceTextView);
    }

}
