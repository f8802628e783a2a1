/*
 * Builds the accident report PDF off the UI thread and then offers it for sharing. onPreExecute
 * shows a progress dialog. doInBackground writes the sections in a fixed order from values kept in
 * shared preferences, then closes the writer. onPostExecute dismisses the dialog and hands
 * report.pdf to Utils.shareResult. The dialog field is set in onPreExecute and read in
 * onPostExecute, so the task must run through the normal AsyncTask lifecycle.
 */
package de.daldazo.servicenative.accidentreport.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorvivia.pdf.ExtPDFWriter;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.accidentreport.AccidentSketchActivity;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.graphics.BitmapFactory;
import de.daldazo.servicenative.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFWriterAsyncTask extends AsyncTask<Void, Void, ExtPDFWriter> {

	public PDFWriterAsyncTask(Context context) {
		mContext = context;
		// All report data is read from this private preferences file, and each section method
		// looks up its own keys.
		mPrefs = mContext.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	private Context mContext;
	private SharedPreferences mPrefs;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onPreExecute() {
		// Indeterminate and not cancelable, so the user cannot dismiss it while the PDF is being
		// written.
		mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.accident_report_dialog_create_pdf_message), true, false);
	}

	@Override
	protected ExtPDFWriter doInBackground(Void... params) {

		// shareResult is given the same file name, so the two strings must stay equal.
		ExtPDFWriter writer = new ExtPDFWriter(mContext, "report.pdf");

		writeLocation(writer);
		writePersons(writer);
		writeSequence(writer);
		writeSketch(writer);
		writeDamages(writer);

		// Closing before returning means the file is closed by the time onPostExecute shares it.
		writer.close();

		return writer;
	}

	@Override
	protected void onPostExecute(ExtPDFWriter result) {
		mProgressDialog.dismiss();
		// A toast appears only when shareResult returns false.
		if (result != null && !Utils.shareResult(mContext, "report.pdf", "application/pdf")) {
			Toast.makeText(mContext, R.string.common_dialog_email_message, Toast.LENGTH_LONG).show();
		}
	}

	private void writeLocation(ExtPDFWriter writer) {
		writer.addHeader(mContext.getString(R.string.accident_report_menu_location));
		// -1 marks a crash time that was never stored. In that case the date shows the no-data
		// text and the time stays empty.
		long timeMillis = mPrefs.getLong("SP_KEY_CRASH_TIME_MILLIS", -1);
		String dateString = mContext.getString(R.string.common_no_data);
		String timeString = "";
		if (timeMillis != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeMillis);
			DateFormat df = android.text.format.DateFormat.getLongDateFormat(mContext);
			dateString = df.format(cal.getTime());
			df = android.text.format.DateFormat.getTimeFormat(mContext);
			timeString = df.format(cal.getTime());
		}
		// The trim drops the trailing space left by an empty time, so the line ends in the no-data
		// text rather than a space.
		String dateTimeString = String.format("%s %s", dateString, timeString);
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_time) + " " + dateTimeString.trim(), 10);
		writer.addVSpace(4);
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_address), 10);
		String line0 = mPrefs.getString("crash_address_line_0", null);
		String line1 = mPrefs.getString("crash_address_line_1", null);
		// The no-data text is used only when both lines are missing. If either line exists, both
		// are passed on.
		if (line0 == null && line1 == null) {
			writer.addTextLine(mContext.getString(R.string.common_no_data), 20);
		} else {
			writer.addTextLine(line0, 20);
			writer.addTextLine(line1, 20);
		}
		writer.addVSpace(4);
		String locString = mContext.getString(R.string.common_no_data);
		// Integer.MIN_VALUE marks an unset coordinate, and both values must be set before
		// LocationConverter is called with them.
		int lat = mPrefs.getInt("SP_KEY_CRASH_LOCATION_LAT", Integer.MIN_VALUE);
		int lng = mPrefs.getInt("SP_KEY_CRASH_LOCATION_LNG", Integer.MIN_VALUE);
		if (lat != Integer.MIN_VALUE && lng != Integer.MIN_VALUE) {
			locString = LocationConverter.convert(lat, lng);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_coordinates) + " " + locString, 10);
	}

	private void writePersons(ExtPDFWriter writer) {
		writer.addHeader(mContext.getString(R.string.accident_report_menu_participants));
		// A missing key defaults to "[]", which gives the header with no participants under it.
		String jsonString = mPrefs.getString("SP_KEY_ACCIDENT_PERSONS", "[]");
		JSONArray persons = JSONArrayHelper.create(jsonString);
		for (int i = 0; i < persons.length(); i++) {
			JSONObject aktPerson = persons.optJSONObject(i);
			// The array index, not a count of valid entries, numbers each participant. If entry 1
			// is not an object, the output shows participants 1 and 3.
			writePerson(writer, aktPerson, i);
		}
	}

	/**
	 * optString returns an empty string for a missing key, so a missing or empty field prints the
	 * no-data text. The role line is the only field written without that substitution.
	 */
	private void writePerson(ExtPDFWriter writer, JSONObject person, int counter) {
		if (person == null) {
			return;
		}
		writer.addSubheader(mContext.getString(R.string.accident_report_export_participant_s, counter + 1));
		String str = person.optString("roleAsString");
		writer.addItalicTextLine(str, 10);
		str = person.optString("name");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_name) + " " + str, 10);
		str = person.optString("addressline0");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_street) + " " + str, 10);
		str = person.optString("addressline1");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_zip) + " " + str, 10);
		str = person.optString("addressline2");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_city) + " " + str, 10);
		str = person.optString("phone");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_phone) + " " + str, 10);
		str = person.optString("email");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_email) + " " + str, 10);
		writer.addVSpace(4);
		writer.addItalicTextLine(mContext.getString(R.string.accident_report_export_label_car), 10);
		str = person.optString("license_plate");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_license_plate) + " " + str, 10);
		str = person.optString("insurance");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_insurance_company) + " " + str, 10);
		str = person.optString("insurancePolicyNumber");
		if (str.equals("")) {
			str = mContext.getString(R.string.common_no_data);
		}
		writer.addTextLine(mContext.getString(R.string.accident_report_export_label_insurance_number) + " " + str, 10);
	}

	private void writeSequence(ExtPDFWriter writer) {
		// An empty or whitespace-only sequence omits this section, header included.
		String sequence = mPrefs.getString("accident_sequence", "").trim();
		if (sequence.length() == 0) {
			return;
		}
		writer.addHeader(mContext.getString(R.string.accident_report_menu_sequence));

		// Each newline-separated line becomes its own wrapped paragraph.
		String[] strings = sequence.split("\n");
		for (String string : strings) {
			writeParagraph(writer, string.trim());
		}
	}

	// wraps the text after 50 characters at the next space
	private void writeParagraph(ExtPDFWriter writer, String paragraph) {
		// Blank input still writes an empty line, so blank lines in the sequence text keep their
		// spacing.
		if (paragraph.trim().length() == 0) {
			writer.addTextLine("", 10);
			return;
		}
		// Each pass takes the first 50 characters and then moves characters from the rest until it
		// reaches a space, so a word crossing the boundary stays whole and a line can exceed 50.
		// Example: 45 letters, a space and a 20-letter word. The first cut ends 4 letters into the
		// word, the other 16 are appended, and one 66-character line is written with nothing left
		// over.
		while (paragraph.length() > 50) {
			String substring = paragraph.substring(0, 50);
			paragraph = paragraph.substring(50);
			// The remainder keeps its leading space here, and the trim on output removes it from
			// the next line.
			while (paragraph.length() > 0 && paragraph.charAt(0) != ' ') {
				substring += paragraph.charAt(0);
				paragraph = paragraph.substring(1);
			}
			writer.addTextLine(substring.trim(), 10);
		}
		if (paragraph.trim().length() != 0) {
			writer.addTextLine(paragraph.trim(), 10);
		}
	}

	private void writeSketch(ExtPDFWriter writer) {
		writer.addHeader(mContext.getString(R.string.accident_report_menu_sketch));

		Bitmap bitmap = BitmapFactory.decodeFile(AccidentSketchActivity.SKETCH_IMAGE_FILE);

		// Boxing happens before the null check, and the image is added only when the boxed result
		// is not null. The header is written either way.
		bitmap = BitmapFactory.createBoxedBitmap(bitmap, 300, 300);

		if (bitmap != null) {
			writer.addImage(bitmap);
		}
	}

	private void writeDamages(ExtPDFWriter writer) {
		writer.addHeader(mContext.getString(R.string.accident_report_menu_damages));

		// Only the first element of the damage_photos array is read. It is an object whose keys
		// each map to an array of photo objects.
		JSONObject damage = JSONArrayHelper.create(mPrefs.getString("damage_photos", "[]")).optJSONObject(0);
		List<Bitmap> imageList = new ArrayList<Bitmap>();
		List<String> textList = new ArrayList<String>();

		if (damage != null) {
			for (int i = 0; i < damage.names().length(); i++) {

				JSONArray photos = damage.optJSONArray(damage.names().optString(i));

				for (int j = 0; j < photos.length(); j++) {
					JSONObject photo = photos.optJSONObject(j);
					if (photo != null) {
						String path = photo.optString("thumbUri");
						// Each photo's key is added in the same step as its image, so the two
						// lists stay index-aligned and every image is captioned with its key.
						imageList.add(BitmapFactory.createBoxedBitmap(BitmapFactory.decodeFile(path), 300, 300));
						textList.add(damage.names().optString(i));
					}
				}
			}
		}

		// With no damage object both arrays are empty, but the header above is still written.
		writer.addBitmapTextParagraph(imageList.toArray(new Bitmap[imageList.size()]), textList.toArray(new String[textList.size()]));
	}

}
