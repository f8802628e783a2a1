/*
 * Builds the monthly refuel list as comma-separated text. init writes a five-column header, each
 * refuel appends one line, and writeToStream writes the buffer out whole.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.R;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RefuelCsvExport extends AbstractRefuelExporter {

    private StringBuilder mBuilder;

    public RefuelCsvExport(Context context, Calendar month) {
        super(context, "logbook_refuel_%s.csv", "text/csv", month);
    }

    @Override
    protected void exportRefuel(Cursor c, long date, int mileage, double liter, double priceLiter, double totalPrice, String comment) {
        // A negative date leaves the cell empty. Numeric values of -1 or below also print as empty
        // cells, while 0 is printed.
        mBuilder.append(date < 0 ? "" : getDateString(date)).append(",");
        mBuilder.append(mileage > -1 ? mileage : "").append(",");
        mBuilder.append(liter > -1 ? liter : "").append(",");
        mBuilder.append(priceLiter > -1 ? priceLiter : "").append(",");
        mBuilder.append(totalPrice > -1 ? totalPrice : "").append("\n");
    }

    private String getDateString(long date) {
        // Uses the default locale's short date style, so the date text follows the device
        // settings.
        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        return df.format(new Date(date));
    }

    @Override
    protected void init() {
        mBuilder = new StringBuilder();
        mBuilder.append(getString(R.string.logbook_common_label_date)).append(",");
        mBuilder.append(getString(R.string.logbook_refuel_mileage)).append(",");
        mBuilder.append(getString(R.string.logbook_refuel_liter)).append(",");
        mBuilder.append(getString(R.string.logbook_refuel_price_liter)).append(",");
        mBuilder.append(getString(R.string.logbook_refuel_current_price)).append("\n");
    }

    @Override
    public void writeToStream(OutputStream outStream) throws Exception {
        // getBytes encodes with the platform default charset.
        outStream.write(mBuilder.toString().getBytes());
    }

}
