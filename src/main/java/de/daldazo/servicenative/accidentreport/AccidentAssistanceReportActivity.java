/*
 * Serves as the hub of the accident report. A five-row list opens the location, damages, persons,
 * sequence and sketch screens, and buttons start a new report, export a PDF or wipe all stored
 * data. Progress is kept in shared preferences as one boolean flag per section. On each resume,
 * refreshButtons reads those flags and shows either the start button or the export and delete
 * buttons. Deleting runs on a background thread: it clears the section keys and removes the photo,
 * audio and sketch files, then notifies the backup service and refreshes the buttons.
 */
package de.daldazo.servicenative.accidentreport;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import de.daldazo.servicenative.AudioListFragment;
import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.accidentreport.export.PDFWriterAsyncTask;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccidentAssistanceReportActivity extends BaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	private SharedPreferences mPrefs;
	private ListView mListView;
	private Button mStart;
	private Button mClear;
	private IconTextItem[] mItems;
	private IconTextAdapter mAdapter;
	private Button mPdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accident_report_fragment_layout);

		this.mActionBar.setTitle(R.string.accident_report_menu_title);

		// The damages screen opens the same preference file and writes its photos and done flag
		// there; refreshButtons and the clear-all task read and edit it through this instance.
		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

		// main elements
		mListView = (ListView) findViewById(R.id.titles);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent but not attached, so it gets list layout params.
		// addFooterView then adds it as a sixth row after the five items, and onItemClick ignores
		// that row through its default case.
		View footerView = inflater.inflate(R.layout.accident_report_list_footer, mListView, false);
		mListView.addFooterView(footerView);

		mListView.setOnItemClickListener(this);

		mClear = (Button) findViewById(R.id.deleteButton);
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				onDeleteClick();
			}
		});

		// Must run before onResume, because refreshButtons calls notifyDataSetChanged on the
		// adapter created here.
		refreshList();

		mStart = (Button) findViewById(R.id.startButton);
		mStart.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				onStartClick();
			}
		});

		mPdf = (Button) findViewById(R.id.pdfButton);
		mPdf.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				onPdfClick();
			}
		});

		TypefaceUtils.setSemibold(mStart, mPdf, mClear);
	}

	private void onStartClick() {
		Intent intent = new Intent(this, AccidentLocationActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshButtons();
	}

	/**
	 * With none of the five section flags set, only the start button shows. Once any flag is true,
	 * start hides and export and delete appear. The adapter is notified so the rows are rebound
	 * after flags change.
	 */
	private void refreshButtons() {
		if (!mPrefs.getBoolean("accident_location_key", false) && !mPrefs.getBoolean("accident_person_key", false)
				&& !mPrefs.getBoolean("accident_damages_key", false)
				&& !mPrefs.getBoolean("accident_sketch_key", false)
				&& !mPrefs.getBoolean("accident_sequence_key", false)) {
			mStart.setVisibility(View.VISIBLE);
			mPdf.setVisibility(View.GONE);
			mClear.setVisibility(View.GONE);
		} else {
			mPdf.setVisibility(View.VISIBLE);
			mClear.setVisibility(View.VISIBLE);
			mStart.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onDeleteClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.accident_report_dialog_clear_data_title);
		builder.setMessage(R.string.accident_report_dialog_clear_data_message);
		// This activity is the positive listener, so onClick below runs only on confirm; cancel
		// has no listener and just closes the dialog.
		builder.setPositiveButton(R.string.common_delete, this);
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.create().show();
	}

	private void onPdfClick() {
		PDFWriterAsyncTask task = new PDFWriterAsyncTask(this);
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = null;
		switch (position) {
		case 0:
			intent = new Intent(this, AccidentLocationActivity.class);
			break;

		case 1:
			intent = new Intent(this, AccidentDamagesActivity.class);
			break;

		case 2:
			intent = new Intent(this, AccidentPersonsActivity.class);
			break;

		case 3:
			intent = new Intent(this, AccidentSequenceOfEventsActivity.class);
			break;

		case 4:
			intent = new Intent(this, AccidentSketchActivity.class);
			break;

		default:
			return;
		}

		startActivity(intent);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clears everything off the main thread because it deletes files and blocks on shell
		// commands. None of the removals take effect until commit at the end, so the person list
		// read by removePersonImages is still the stored one.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {

				SharedPreferences.Editor edit = mPrefs.edit();
				edit.remove("SP_KEY_CRASH_TIME_MILLIS");
				edit.remove("SP_KEY_CRASH_LOCATION_LAT");
				edit.remove("SP_KEY_CRASH_LOCATION_LNG");
				edit.remove("crash_address_line_0");
				edit.remove("crash_address_line_1");
				edit.remove("accident_location_key");
				edit.remove("accident_image_json_array");

				// remove images before removing personal data
				removePersonImages();

				edit.remove("SP_KEY_ACCIDENT_PERSONS");
				edit.remove("accident_person_key");
				edit.remove("accident_sequence");
				edit.remove("accident_ref_number");
				edit.remove("accident_sequence_key");
				edit.remove("sketch_objects");
				edit.remove("sketch_freehand");
				edit.remove("sketch_bg_scale");
				edit.remove("sketch_bg_x");
				edit.remove("sketch_bg_y");
				edit.remove("accident_sketch_key");

				File backgroundFile = new File(AccidentSketchActivity.BACKGROUND_IMAGE_FILE);
				backgroundFile.delete();
				new File(AccidentSketchActivity.SKETCH_IMAGE_FILE).delete();

				edit.remove("damage_photos");
				edit.remove("accident_damages_key");

				// delete the accident photo directory
				AccidentAssistanceReportActivity.this.deleteFiles(new File(
						AccidentGridImageActivity.PATH_ACCIDENT_PHOTO));
				AccidentAssistanceReportActivity.this.deleteFiles(new File(
						AudioListFragment.PATH_ACCIDENT_SEQUENCE_OF_EVENTS));
				// commit writes synchronously and returns whether it succeeded; that value is what
				// onPostExecute receives.
				return edit.commit();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Tells the backup service that preference data changed. refreshButtons then shows
				// the start button again, since every section flag has been removed.
				new BackupManager(AccidentAssistanceReportActivity.this).dataChanged();
				refreshButtons();
			};
		}.execute();

	}

	/**
	 * Walks the stored persons array. Entries that are not objects are skipped, and a person
	 * without a photos array yields an empty one, so removeImages does nothing for it.
	 */
	private void removePersonImages() {
		JSONArray persons = JSONArrayHelper.create(mPrefs.getString("SP_KEY_ACCIDENT_PERSONS",
				"[]"));
		for (int i = 0; i < persons.length(); i++) {
			JSONObject person = JSONArrayHelper.getJSONObject(persons, i, null);
			if (person != null) {
				JSONArray photos = JSONObjectHelper.getJSONArray(person, "photos", new JSONArray());
				removeImages(photos);
			}
		}
	}

	private void removeImages(JSONArray photos) {
		if (photos == null || photos.length() == 0) {
			return;
		}

		for (int i = 0; i < photos.length(); i++) {
			// Each entry is resolved as a name relative to the app's files directory; delete
			// returns false without throwing if the file is missing.
			String uri = JSONArrayHelper.getString(photos, i, "");
			File file = new File(getFilesDir(), uri);
			file.delete();
		}
	}

	/**
	 * Deletes a directory tree by running rm -r in a separate process and blocking until it exits.
	 * A missing directory returns at once, and launch or interrupt failures are only logged.
	 */
	private void deleteFiles(File directory) {
		if (!directory.exists())
			return;

		String cmd = "rm -r " + directory.getAbsolutePath();
		Runtime runtime = Runtime.getRuntime();

		try {
			runtime.exec(cmd).waitFor();
		} catch (IOException | InterruptedException e) {
			Log.e("", e.getMessage(), e);
		}
	}
	/**
	 * Builds the five rows, each with a grey and a blue icon and the preference key of its section
	 * flag; onItemClick's positions depend on this order. A fresh adapter replaces any earlier
	 * one.
	 */
	public void refreshList() {

		mItems = new IconTextItem[] {
				new IconTextItem(getString(R.string.accident_report_menu_location), R.drawable.grey1, R.drawable.blue1,
						"accident_location_key"),
				new IconTextItem(getString(R.string.accident_report_menu_damages), R.drawable.grey2, R.drawable.blue2,
						"accident_damages_key"),
				new IconTextItem(getString(R.string.accident_report_menu_participants), R.drawable.grey3,
						R.drawable.blue3, "accident_person_key"),
				new IconTextItem(getString(R.string.accident_report_menu_sequence), R.drawable.grey4, R.drawable.blue4,
						"accident_sequence_key"),
				new IconTextItem(getString(R.string.accident_report_menu_sketch), R.drawable.grey5, R.drawable.blue5,
						"accident_sketch_key") };

		mAdapter = new IconTextAdapter(AccidentAssistanceReportActivity.this, mItems, mPrefs);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopEventLog in onStop, so each start of this screen has a matching stop for
		// the same event.
		FlurryHelper.logEvent(this, R.string.flurry_accident_report);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_accident_report);
	}
}
