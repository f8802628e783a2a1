/*
 * Lets the user correct the trip's start odometer reading while keeping the end reading unchanged.
 * onCreate reads start_km and driven_km from the trip JSON in the launching intent and sets up the
 * wheel picker with them. onSaveClick writes the new start reading back and adjusts driven_km by
 * the same amount. It then passes the JSON on to LogbookGoalLocationWizardActivity.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.LogbookConstants;

import net.cynelin.widgets.numberpicker.NumberPicker;

import org.json.JSONObject;

public class LogbookStartMileageWizardActivity extends BaseActivity {

    @InjectView(R.id.logbook_wheel) NumberPicker mNumberPicker;
    @InjectView(R.id.logbook_detail_mileage_save_btn) TypefaceTextView mSaveButton;

    private JSONObject mObject;
    /**
     * The start and driven values as received; onSaveClick measures the picked reading against
     * these to shift the distance.
     */
    private int mStartKm;
    private int mDrivenKm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logbook_detail_mileage_layout);
        ButterKnife.inject(this);

        mSaveButton.setText(getString(R.string.logbook_common_next_label));


        String jsonString = getIntent().getStringExtra(LogbookDateWizardActivity.KEY_CURRENT_TRIP);
        mObject = JSONObjectHelper.create(jsonString);
        mStartKm = JSONObjectHelper.getInt(mObject, "start_km", 0);
        mDrivenKm = JSONObjectHelper.getInt(mObject, "driven_km", 0);

        // The upper bound is one below the end reading, for example start 12000 and driven 35 give
        // 12034. A picked start therefore stays below the original end reading as long as the
        // picker honours this bound.
        int maxKm = mStartKm + mDrivenKm - 1;
        mNumberPicker.setTypeface(TypefaceUtils.getBook(this));
        mNumberPicker.setNumberOfDigits(LogbookConstants.MAX_MILEAGE_DIGITS);
        mNumberPicker.setTextSize(30);
        mNumberPicker.setValues(mStartKm, mStartKm, maxKm);
        mNumberPicker.setTextColor(Color.WHITE);
        mNumberPicker.setBackgroundColor(Color.TRANSPARENT);

        TextView headerMileage = ButterKnife.findById(this, R.id.logbook_overlay_purpose_text);
        TypefaceUtils.setBook(headerMileage);
        TypefaceUtils.setSemibold(mSaveButton);
    }

    @OnClick(R.id.logbook_detail_mileage_save_btn)
    public void onSaveClick() {
        int newStartKm = mNumberPicker.getValue();
        JSONObjectHelper.put(mObject, "start_km", newStartKm);

        // Driven distance shrinks by however much the start moved, so the end reading stays fixed.
        // For example, start 12000 with driven 35 and a picked 12010 gives difKm 10 and driven 25,
        // keeping the end at 12035.
        int difKm = newStartKm - mStartKm;
        int newDrivenKm = mDrivenKm - difKm;
        JSONObjectHelper.put(mObject, "driven_km", newDrivenKm);


        Intent intent = new Intent(this, LogbookGoalLocationWizardActivity.class);
        intent.putExtra(LogbookDateWizardActivity.KEY_CURRENT_TRIP, mObject.toString());
        startActivity(intent);
    }
}
