/*
 * Base for monthly refuel exports, run the same way as the trip exporter. The constructor works
 * out the month's time span in milliseconds and queries refuels by date through the logbook
 * provider, sorted by mileage. It passes each row to exportRefuel and calls exportHeader before
 * the first refuel of each new day. init runs before any row, and isEmpty reports a month with no
 * refuels.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.content.LogbookProvider.Refuel;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.utils.StreamWritable;
import de.daldazo.servicenative.utils.Utils;

import java.util.Calendar;

public abstract class AbstractRefuelExporter implements LogbookConstants, StreamWritable {

	private boolean mEmpty;
	private final String mMimeType;
	protected final Context mContext;
	protected final String mFileName;
	
	protected AbstractRefuelExporter(Context context, String appendFileFormat, String mimeType, Calendar month) {
		mContext = context;
		String monthFormat = String.format("%02d", month.get(Calendar.MONTH)+1);
		mFileName = String.format(appendFileFormat, monthFormat + "-" + month.get(Calendar.YEAR));
		mMimeType = mimeType;
		
		init();
		
		// The lower bound is the first of the month at midnight in the Calendar's time zone, as
		// epoch milliseconds to compare with the date column.
		month.set(Calendar.DATE, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		
		long min = month.getTimeInMillis();
		month.roll(Calendar.MONTH, 1);
		// One month forward and one day of year back gives the month's last day. The time is then
		// set to 23:59:59.999, so the whole day falls inside the inclusive bound.
		month.roll(Calendar.DAY_OF_YEAR, -1);
		month.set(Calendar.HOUR_OF_DAY, 23);
		month.set(Calendar.MINUTE, 59);
		month.set(Calendar.SECOND, 59);
		month.set(Calendar.MILLISECOND, 999);
		long max = month.getTimeInMillis();
		
		Cursor c = mContext.getContentResolver().query(LogbookProvider.REFUELS_URI, null, 
				Refuel.KEY_DATE + " >= ? AND " + Refuel.KEY_DATE + " <= ?", new String[]{String.valueOf(min), String.valueOf(max)}, Refuel.KEY_MILEAGE + " ASC");
		if (c.moveToFirst()) {
			int iKm = c.getColumnIndex(Refuel.KEY_MILEAGE);
			int iDate = c.getColumnIndex(Refuel.KEY_DATE);
			int iLiter = c.getColumnIndex(Refuel.KEY_LITER);
			int iPrice = c.getColumnIndex(Refuel.KEY_PRICE_LITER);
			int iTotalPrice = c.getColumnIndex(Refuel.KEY_TOTAL_PRICE);
			// lastJd starts at -1, so the first refuel always gets a header.
			int lastJd = -1;
			
			while (!c.isAfterLast()) {
				long date = c.getLong(iDate);
				// The day number is derived from the stored millisecond date, because refuel rows
				// hold no day column.
				int jd = LogbookUtils.getJulianDay(date);
				if (jd != lastJd) {
					// = neuer tag
					exportHeader(c, jd);
				}
				
				int km = c.getInt(iKm);
				double liter = c.getDouble(iLiter);
				double price = c.getDouble(iPrice);
				double totalPrice = c.getDouble(iTotalPrice);
					
				exportRefuel(c, date, km, liter, price, totalPrice, "");

				lastJd = jd;
				c.moveToNext();
			}
			
		} else {
			mEmpty = true;
		}
		c.close();
	}
	
	protected String getString(int res) {
		return mContext.getString(res);
	}
	
	protected abstract void init();
	
	protected abstract void exportRefuel(Cursor c, long date, int mileage, double liter, double priceLiter, double totalPrice, String comment);
	
	public boolean isEmpty() {
		return mEmpty;
	}
	
	protected void exportHeader(Cursor c, int julianDay) {
		
	}
	
	public boolean saveToFile() {
		return Utils.saveToFile(mContext, mFileName, this);
	}

	public boolean shareResult() {
		return Utils.shareResult(mContext, mFileName, mMimeType);
	}
}
