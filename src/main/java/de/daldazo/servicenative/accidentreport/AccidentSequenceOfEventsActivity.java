/*
 * Captures a reference number and a free-text account of the accident and keeps both in
 * SharedPreferences. The fields are filled from the stored values on create. Next saves them, sets
 * the sequence flag, notifies BackupManager and opens AccidentSketchActivity. Back saves without
 * moving to the next step.
 */
package de.daldazo.servicenative.accidentreport;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

public class AccidentSequenceOfEventsActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACCIDENT_SEQUENCE_KEY = "accident_sequence_key";
    public static final String SP_KEY_REF_NUMBER = "accident_ref_number";
    public static final String SP_KEY_SEQUENCE_OF_EVENTS = "accident_sequence";

    private TextView mRefNumberView;
    private TextView mSequenceView;

    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.accident_report_sequence_details);
	mActionBar.setTitle(getString(R.string.accident_report_sequence_title_s, 4));

	mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

	mRefNumberView = (TextView) findViewById(R.id.refNumber);
	mSequenceView = (TextView) findViewById(R.id.sequence);

	Button saveButton = (Button) findViewById(R.id.saveButton);
	saveButton.setOnClickListener(this);

	TypefaceUtils.setBook(mRefNumberView, mSequenceView);
	TypefaceUtils.setSemibold(saveButton);

	loadDetails();
    }

    /**
     * Missing preferences load as empty strings, so a first visit shows blank fields.
     */
    private void loadDetails() {
	mRefNumberView.setText(mPrefs.getString(SP_KEY_REF_NUMBER, ""));
	mSequenceView.setText(mPrefs.getString(SP_KEY_SEQUENCE_OF_EVENTS, ""));
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.saveButton: {
	    onNextButtonClick();
	    break;
	}

	default: {

	    break;
	}
	}

    }

    /**
     * Saves before telling BackupManager the data changed, so a backup pass sees the new values,
     * then moves to the sketch step.
     */
    private void onNextButtonClick() {
	save();
	BackupManager bm = new BackupManager(this);
	bm.dataChanged();
	Intent i = new Intent(this, AccidentSketchActivity.class);
	startActivity(i);
	finish();
	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Writes both texts and sets ACCIDENT_SEQUENCE_KEY to true in one apply, so the values and the
     * completion flag are stored together.
     */
    private void save() {
	String refNumber = mRefNumberView.getText().toString();
	String sequence = mSequenceView.getText().toString();

	mPrefs.edit().putString(SP_KEY_REF_NUMBER, refNumber).putString(SP_KEY_SEQUENCE_OF_EVENTS, sequence)
		.putBoolean(ACCIDENT_SEQUENCE_KEY, true).apply();
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	save();
    }

    @Override
    protected void onStart() {
	super.onStart();
	FlurryHelper.logEvent(this, R.string.flurry_accident_report);
    }

    @Override
    protected void onStop() {
	super.onStop();
	FlurryHelper.stopEventLog(this, R.string.flurry_accident_report);
    }

}
