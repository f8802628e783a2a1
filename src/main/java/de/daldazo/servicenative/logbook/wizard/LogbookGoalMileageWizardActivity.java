/*
 * Completes a trip entry by letting the user set the end odometer reading and then storing the
 * trip. onCreate parses the trip JSON from the launching intent and sets up the wheel picker from
 * its start_km and driven_km values. onSaveClick turns the picked reading back into a driven
 * distance, and saveTrip inserts all trip fields as one row through the content resolver. onCreate
 * must run first, because onSaveClick and saveTrip depend on mObject and mStartKm.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.LogbookListActivity;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import net.cynelin.widgets.numberpicker.NumberPicker;

import org.json.JSONObject;

public class LogbookGoalMileageWizardActivity extends BaseActivity {
    @InjectView(R.id.logbook_wheel) NumberPicker mNumberPicker;
    @InjectView(R.id.logbook_overlay_purpose_text) TextView mPurposeText;
    /**
     * Trip fields collected by the earlier wizard steps; onSaveClick overwrites driven_km here and
     * saveTrip reads everything back from it.
     */
    private JSONObject mObject;

    private int mStartKm;

    private int mDrivenKm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logbook_detail_mileage_layout);
        ButterKnife.inject(this);

        mPurposeText.setText(getString(R.string.logbook_common_label_mileage_destination));

        String jsonString = getIntent().getStringExtra(LogbookDateWizardActivity.KEY_CURRENT_TRIP);
        mObject = JSONObjectHelper.create(jsonString);
        mDrivenKm = JSONObjectHelper.getInt(mObject, "driven_km", 0);
        mStartKm = JSONObjectHelper.getInt(mObject, "start_km", 0);

        // End reading implied by the incoming data, for example start_km 12000 and driven_km 35
        // give 12035. It is passed as both the first and last setValues argument, with mStartKm in
        // between. Missing keys default to 0.
        int maxKm = mStartKm + mDrivenKm;
        mNumberPicker.setTypeface(TypefaceUtils.getBook(this));
        mNumberPicker.setNumberOfDigits(LogbookConstants.MAX_MILEAGE_DIGITS);
        mNumberPicker.setTextSize(30);
        mNumberPicker.setValues(maxKm, mStartKm, maxKm);
        mNumberPicker.setTextColor(Color.WHITE);
        mNumberPicker.setBackgroundColor(Color.TRANSPARENT);

        TypefaceTextView textView = ButterKnife.findById(this, R.id.logbook_detail_mileage_save_btn );
        TypefaceUtils.setBook(mPurposeText);
        TypefaceUtils.setSemibold(textView);
    }

    @OnClick(R.id.logbook_detail_mileage_save_btn)
    public void onSaveClick() {
        int endKm = mNumberPicker.getValue();
        // The distance is recomputed from the picked end reading rather than reused from the JSON,
        // for example picking 12040 with a start of 12000 stores 40.
        int drivenKm = endKm - mStartKm;
        JSONObjectHelper.put(mObject, "driven_km", drivenKm);
        saveTrip();
    }

    /**
     * Every field is read with org.json opt methods, so missing keys do not throw: numbers fall
     * back to 0, the coordinates to NaN and the texts to an empty string.
     */
    private void saveTrip() {
        int julianDay = mObject.optInt("julian_day");
        int startKm = mObject.optInt("start_km");
        int drivenKm = mObject.optInt("driven_km");
        double startLatPosition = mObject.optDouble("start_lat");
        double startLngPosition = mObject.optDouble("start_lng");
        double goalLatPosition = mObject.optDouble("goal_lat");
        double goalLngPosition = mObject.optDouble("goal_lng");
        String startPositionName = mObject.optString("start_name");
        String goalPositionName = mObject.optString("goal_name");
        int privateUsage = mObject.optInt("private_usage");
        String purpose = mObject.optString("purpose");
        long startTime = mObject.optLong("start_time");

        final ContentValues values = new ContentValues();
        values.put("julian_day", julianDay);
        values.put("start_time", startTime);
        // Coordinates are not stored as raw doubles but converted with
        // LogbookUtils.writeE6FromDouble; all other values are copied unchanged.
        values.put("start_lat", LogbookUtils.writeE6FromDouble(startLatPosition));
        values.put("start_lng", LogbookUtils.writeE6FromDouble(startLngPosition));
        values.put("start_name", startPositionName);
        values.put("start_km", startKm);
        values.put("goal_lat", LogbookUtils.writeE6FromDouble(goalLatPosition));
        values.put("goal_lng", LogbookUtils.writeE6FromDouble(goalLngPosition));
        values.put("goal_name", goalPositionName);
        values.put("driven_km", drivenKm);
        values.put("private_usage", privateUsage);
        values.put("purpose", purpose);

        ContentResolver resolver = getContentResolver();
        Log.v(LogbookConstants.TAG, "Inserting: " + values.toString());
        resolver.insert(LogbookProvider.TRACKS_URI, values);

        // Tells Android's backup service that app data has changed, so a backup of the new row can
        // be scheduled.
        BackupManager backupManager = new BackupManager(this);
        backupManager.dataChanged();

        Toast.makeText(this, R.string.logbook_details_alert_saved, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, LogbookListActivity.class);
        // With CLEAR_TOP, if the list is already on the back stack, the wizard screens above it
        // are closed instead of a second list being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
