/*
 * Builds the monthly trip log as comma-separated text in memory. init writes the header row, and
 * each trip or mileage gap appends one line. writeToStream writes the whole buffer once the base
 * constructor has filled it.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class CSVExporter extends AbstractExporter {

	private StringBuilder mBuilder;
	
	public CSVExporter(Context context, Calendar month) {
		super(context, "logbook_%s.csv", "text/csv", month);
	}

	@Override
	protected void init() {
		// The builder has to be created in init, because the base constructor calls init and every
		// export hook before this constructor's body runs.
		mBuilder = new StringBuilder();
		mBuilder.append(getString(R.string.logbook_common_label_date)).append(",");
		mBuilder.append(getString(R.string.logbook_common_label_mileage_origin)).append(",");
		mBuilder.append(getString(R.string.logbook_common_label_mileage_destination)).append(",");
		mBuilder.append(getString(R.string.logbook_common_label_distance)).append(",");
		mBuilder.append(getString(R.string.logbook_common_label_destination)).append(",");
		mBuilder.append(getString(R.string.logbook_common_label_purpose)).append(",");
		mBuilder.append(getString(R.string.logbook_common_label_reason)).append(",");
		// The eighth column has an empty header and holds the comment text.
		mBuilder.append("").append("\n"); // comments should be placed here
	}

	@Override
	protected void exportMissing(Cursor c, int julianDay, int kmStart,
			int kmGoal, int drivenKm) {
		// A julianDay of -1 leaves the date cell empty. The gap text, chosen by plural count (50
		// km fills the plural with 50), goes into the comment column.
		exportTrip(c, -1, kmStart, kmGoal, drivenKm, "", "", 
				"", mContext.getResources().getQuantityString(R.plurals.logbook_km_missing, drivenKm, drivenKm));
	}

	@Override
	protected void exportTrip(Cursor c, int julianDay, int kmStart, int kmGoal,
			int drivenKm, String goalName, String purpose, String reason,
			String comment) {
		mBuilder.append(julianDay < 0 ? "" : LogbookUtils.formatDateShort(julianDay)).append(",");
		mBuilder.append(kmStart).append(",").append(kmGoal).append(",").append(drivenKm).append(",");
		mBuilder.append(filter(goalName)).append(",");
		mBuilder.append(filter(purpose)).append(",");
		mBuilder.append(filter(reason)).append(",");
		mBuilder.append(comment).append("\n");
	}

	@Override
	public void writeToStream(OutputStream outStream) throws IOException {
		// getBytes encodes with the platform default charset.
		outStream.write(mBuilder.toString().getBytes());
	}
	
	private String filter(String s) {
		// Commas inside a value become semicolons so they cannot split the cell; a null or empty
		// value gives an empty cell.
		return TextUtils.isEmpty(s) ? "" : s.replaceAll(",", ";");
	}
}
