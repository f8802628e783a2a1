/*
 * Base for monthly trip exports. The constructor does the whole read: it fetches one month's
 * tracks through the logbook provider and feeds each row to subclass hooks, so a subclass's output
 * is complete once construction ends. The order is fixed: file name, then init, then the rows. The
 * first trip of each day is preceded by exportHeader, and any mileage gap by exportMissing.
 * saveToFile and shareResult then pass the named file to Utils.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.Context;
import android.database.Cursor;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.content.LogbookProvider.Track;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.utils.StreamWritable;
import de.daldazo.servicenative.utils.Utils;

import java.util.Calendar;

public abstract class AbstractExporter implements LogbookConstants, StreamWritable {

	private boolean mEmpty;
	private final String mMimeType;
	protected final Context mContext;
	protected final String mFileName;
	
	/**
	 * The Calendar passed in is changed in place and ends on the last day of its month.
	 */
	protected AbstractExporter(Context context, String appendFileFormat, String mimeType, Calendar month) {
		mContext = context;
		String monthFormat = String.format("%02d", month.get(Calendar.MONTH)+1);
		// The month number is zero-padded to two digits and joined to the year with a hyphen
		// before it is placed into the file-name pattern.
		mFileName = String.format(appendFileFormat, monthFormat + "-" + month.get(Calendar.YEAR));
		mMimeType = mimeType;
		
		// init runs before any row, so subclasses can set up buffers and column headers first.
		init();
		
		month.set(Calendar.DATE, 1);
		month.set(Calendar.HOUR_OF_DAY, 12);
		int minDay = LogbookUtils.getJulianDay(month.getTimeInMillis());
		// Rolling one month forward and one day of year back lands on the month's last day. For
		// example, the first of April becomes the first of May, then the thirtieth of April. For
		// December both rolls stay in the same year, giving the thirty-first.
		month.roll(Calendar.MONTH, 1);
		month.roll(Calendar.DAY_OF_YEAR, -1);
		int maxDay = LogbookUtils.getJulianDay(month.getTimeInMillis());
		
		// A null projection on TRACKS_URI selects the provider's custom query. Rows are ordered by
		// start mileage, not by day.
		Cursor c = mContext.getContentResolver().query(LogbookProvider.TRACKS_URI, null, 
				Track.KEY_JULIAN_DAY + " >= ? AND " + Track.KEY_JULIAN_DAY + " <= ?", new String[]{String.valueOf(minDay), String.valueOf(maxDay)}, Track.KEY_START_KM + " ASC");
		if (c.moveToFirst()) {
			int iJd = c.getColumnIndex(Track.KEY_JULIAN_DAY);
			int iKm = c.getColumnIndex(Track.KEY_START_KM);
			int iGoalName = c.getColumnIndex(Track.KEY_GOAL_NAME);
			int iDrivenKm = c.getColumnIndex(Track.KEY_DRIVEN_KM);
			int iPrivate = c.getColumnIndex(Track.KEY_PRIVATE_USAGE);
			int iPurpose = c.getColumnIndex(Track.KEY_PURPOSE);
			
			int lastJd = -1;
			// Seeding this with the first start km keeps the first trip from counting as a gap.
			int lastKmGoal = c.getInt(iKm);
			while (!c.isAfterLast()) {
				int kmStart = c.getInt(iKm);
				if (kmStart != lastKmGoal) {
					// A start that differs from the previous end is reported as the difference.
					// For example, a previous end of 1200 and a start of 1250 give a 50 km gap; an
					// overlap gives a negative value.
					exportMissing(c, lastJd, lastKmGoal, kmStart, kmStart - lastKmGoal);
				}
				int jd = c.getInt(iJd);
				// lastJd starts at -1, so the first row always gets a header.
				if (jd != lastJd) {
					// = neuer tag
					exportHeader(c, jd);
				}
				
					String goalName = c.getString(iGoalName);
					int drivenKm = c.getInt(iDrivenKm);
					String usage = (c.getInt(iPrivate) > 0) ? context.getString(R.string.logbook_common_usage_private) : context.getString(R.string.logbook_common_usage_business);
					String purpose = c.getString(iPurpose);
					
					int kmGoal = kmStart + drivenKm;
					exportTrip(c, jd, kmStart, kmGoal, drivenKm, goalName, usage, purpose, "");
					
					lastJd = jd;
					lastKmGoal = kmGoal;
				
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
	
	protected void exportHeader(Cursor c, int julianDay) {}
	
	protected abstract void exportMissing(Cursor c, int julianDay, int kmStart, int kmGoal, int drivenKm);
	
	protected abstract void exportTrip(Cursor c, int julianDay, int kmStart, int kmGoal, 
			int drivenKm, String goalName, String purpose, String reason, String comment);
	
	public boolean isEmpty() {
		return mEmpty;
	}
	
	public boolean saveToFile() {
		return Utils.saveToFile(mContext, mFileName, this);
	}
	
	public boolean shareResult() {
		return Utils.shareResult(mContext, mFileName, mMimeType);
	}
}
