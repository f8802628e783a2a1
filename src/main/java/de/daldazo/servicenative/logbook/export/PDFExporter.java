/*
 * Collects the monthly trip log as a flat list of table cells, and hands it to ExtPDFWriter with a
 * header row when saveToFile is called. writeToStream writes nothing; the PDF comes only from
 * saveToFile's table call and close.
 */
package de.daldazo.servicenative.logbook.export;

import android.content.Context;
import android.database.Cursor;

import com.dorvivia.pdf.ExtPDFWriter;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class PDFExporter extends AbstractExporter {

	private ExtPDFWriter mPdfWriter;
	private String[] headers;
	private ArrayList<String> content;
	
	public PDFExporter(Context context, Calendar month) {
		super(context, "logbook_%s.pdf", "application/pdf", month);
	}

	@Override
	protected void init() {
		// The page is 842 by 595, wider than tall, and the writer takes the file name already set
		// by the base constructor.
		mPdfWriter = new ExtPDFWriter(mContext, 842, 595, mFileName);
		// Ten header entries, three of them empty strings.
		headers = new String[] {
				getString(R.string.logbook_common_label_date),
				getString(R.string.logbook_common_label_mileage_origin),
				getString(R.string.logbook_common_label_mileage_destination),
				getString(R.string.logbook_common_label_distance),
				getString(R.string.logbook_common_label_destination),
				"", "",
				getString(R.string.logbook_common_label_purpose),
				getString(R.string.logbook_common_label_reason),
				""
		};
		content = new ArrayList<String>();
	}

	@Override
	protected void exportMissing(Cursor c, int julianDay, int kmStart,
			int kmGoal, int drivenKm) {
		// A gap becomes a single entry, prefixed with "$missing$", that holds the plural km text.
		content.add("$missing$" + mContext.getResources().getQuantityString(R.plurals.logbook_km_missing, drivenKm, drivenKm));
	}

	@Override
	protected void exportTrip(Cursor c, int julianDay, int kmStart, int kmGoal,
			int drivenKm, String goalName, String purpose, String reason,
			String comment) {
		// Each trip adds seven entries, and the goal and reason cells carry "$cols3$" and
		// "$cols2$" prefixes. The comment argument is not added.
		content.add(LogbookUtils.formatDateShort(julianDay));
		content.add(String.valueOf(kmStart));
		content.add(String.valueOf(kmGoal));
		content.add(String.valueOf(drivenKm));
		content.add("$cols3$" + goalName);
		content.add(purpose);
		content.add("$cols2$" + reason);
	}

	@Override
	public void writeToStream(OutputStream outStream) throws IOException {
		
	}
	
	public boolean saveToFile() {
		// The table is built and the writer closed here, and the result is reported as true in
		// every case.
		mPdfWriter.addTable(0, 0, headers, content);
		mPdfWriter.close();
		return true;
	}
}
