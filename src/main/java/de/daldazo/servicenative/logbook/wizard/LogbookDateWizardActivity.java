/*
 * First step of a trip-entry wizard: it reads a trip JSON passed under KEY_TRIP_AFTERWARDS, shows
 * its day and start time in two edit fields, and lets the user change them through slider dialogs
 * and choose private or business use on a seek bar. The seek bar snaps to 0 or 100 on release, and
 * that choice sets mPrivateUsage, which decides whether the purpose field is shown and saved. On
 * save the text of both fields is parsed back into a day number and start timestamp, combined with
 * the carried kilometre values into a new JSON object, and passed to
 * LogbookStartLocationWizardActivity under KEY_CURRENT_TRIP. The fields' text is the state shared
 * between the dialogs and the save.
 */
package de.daldazo.servicenative.logbook.wizard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.mycar.CalendarEntryDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.cynelin.widgets.dateslider.AlternativeDateSlider;
import net.cynelin.widgets.dateslider.DateSlider;
import net.cynelin.widgets.dateslider.TimeSlider;

import org.json.JSONObject;

public class LogbookDateWizardActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        DateSlider.OnDateSetListener {
    /**
     * Extra key for the trip JSON built on save; LogbookGoalLocationWizardActivity reads and
     * forwards the trip under the same key.
     */
    public static final String KEY_CURRENT_TRIP = "current_trip";
    /**
     * Extra key for the incoming trip JSON string read in onCreate.
     */
    public static final String KEY_TRIP_AFTERWARDS = "trip_afterwards";

    /**
     * Start and driven kilometres are copied from the incoming trip (-1 when absent) and written
     * back unchanged on save.
     */
    private int mStartKm;
    private int mDrivenKm;
    /**
     * Start timestamp in milliseconds, or -1 when the incoming trip had none; it is rewritten on
     * each save that parses.
     */
    private long mStartTime;
    /**
     * Day number as used by LogbookUtils; -1 when the incoming trip lacks julian_day.
     */
    private int mJulianDay;
    /**
     * True for private use; set from the initial progress in onCreate and from the snapped
     * position in onStopTrackingTouch, never while the bar is being dragged.
     */
    private boolean mPrivateUsage;

    /**
     * Track drawables that onProgressChanged swaps in: orange below 50, blue from 50 up.
     */
    private Drawable mProgressDrawableOrange;
    private Drawable mProgressDrawableBlue;
    @InjectView(R.id.logbook_overlay_seekbar)
    SeekBar mSeekBar;
    @InjectView(R.id.logbook_purpose_edit)
    EditText mPurposeEditText;
    @InjectView(R.id.logbook_date_edit)
    EditText mDateEditText;
    @InjectView(R.id.logbook_time_edit)
    EditText mTimeEditText;

    @InjectView(R.id.logbook_overlay_private_text)
    TextView privateText;
    @InjectView(R.id.logbook_overlay_business_text)
    TextView businessText;

    @InjectView(R.id.logbook_wizard_save_date_btn)
    TypefaceTextView mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logbook_wizard_date_layout);
        ButterKnife.inject(this);

        mSeekBar.setOnSeekBarChangeListener(this);
        int progress = mSeekBar.getProgress();
        // Progress below 50 counts as private, the same threshold used in onProgressChanged and
        // onStopTrackingTouch.
        mPrivateUsage = progress < 50;
        mSaveButton.setText(getString(R.string.logbook_common_next_label));

        String tripAfterwards = getIntent().getStringExtra(KEY_TRIP_AFTERWARDS);
        JSONObject jsonObject = JSONObjectHelper.create(tripAfterwards);
        mJulianDay = JSONObjectHelper.getInt(jsonObject, "julian_day", -1);
        mStartKm = JSONObjectHelper.getInt(jsonObject, "start_km", -1);
        mDrivenKm = JSONObjectHelper.getInt(jsonObject, "driven_km", -1);

        // The day is first written out by LogbookUtils.formatDate and then re-parsed with this
        // pattern, so the pattern must match that text, including the day name for the default
        // locale; on a mismatch the ParseException is only logged and the date field keeps its
        // layout text.
        SimpleDateFormat sdfToparse = new SimpleDateFormat("E, d.MM.yyyy");
        java.text.DateFormat sdf = DateFormat.getLongDateFormat(this);
        try {
            Date date = sdfToparse.parse(LogbookUtils.formatDate(mJulianDay));
            String formattedDate = sdf.format(date);
            mDateEditText.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When start_time is missing the field shows the current time, but mStartTime stays -1, so
        // the time dialog also opens at the current time.
        mStartTime = jsonObject.optLong("start_time", -1);
        java.text.DateFormat sdfTime = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        Date startTimeDate = mStartTime != -1 ? new Date(mStartTime) : new Date();
        mTimeEditText.setText(sdfTime.format(startTimeDate));

        mProgressDrawableOrange = getResources().getDrawable(R.drawable.logbook_switch_track_orange);
        mProgressDrawableBlue = getResources().getDrawable(R.drawable.logbook_switch_track_blue);
        // Same styling as onProgressChanged except the track drawable, which keeps the layout's
        // default until the bar first moves.
        if (mSeekBar.getProgress() < 50) {
            mPurposeEditText.setVisibility(View.INVISIBLE);
            privateText.setTextColor(getResources().getColor(R.color.white));
            businessText.setTextColor(getResources().getColor(R.color.vw_light_grey));
        } else {
            mPurposeEditText.setVisibility(View.VISIBLE);
            businessText.setTextColor(getResources().getColor(R.color.white));
            privateText.setTextColor(getResources().getColor(R.color.vw_light_grey));
        }

        TextView headerPurpose = ButterKnife.findById(this, R.id.logbook_overlay_purpose_text);
        TextView headerDate = ButterKnife.findById(this, R.id.logbook_date_text);
        TextView headerTime = ButterKnife.findById(this, R.id.logbook_time_text);

        TypefaceUtils.setBook(mDateEditText, mPurposeEditText, mTimeEditText, privateText, businessText,
                              headerDate, headerTime, headerPurpose);
        TypefaceUtils.setSemibold(mSaveButton);
    }

    @OnClick(R.id.logbook_wizard_save_date_btn)
    public void onSaveClick() {
        JSONObject jsonObject = new JSONObject();
        String dateString = mDateEditText.getText().toString();
        java.text.DateFormat sdf = DateFormat.getLongDateFormat(this);
        try {
            // The text must be in the locale's long date format, which onCreate and the date
            // slider both write; if it does not parse, the save stops without moving to the next
            // step.
            Date date = sdf.parse(dateString);
            mJulianDay = LogbookUtils.getJulianDay(date.getTime());
            JSONObjectHelper.put(jsonObject, "julian_day", mJulianDay);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        String timeString = mTimeEditText.getText().toString();
        java.text.DateFormat sdfTime = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        try {
            // the chosen time on the chosen day
            Calendar time = Calendar.getInstance();
            // Parsing a short time gives a date whose hour and minute are the only meaningful
            // fields; just those two are copied onto the chosen day, e.g. "14:30" on day D becomes
            // 14:30 on D. This relies on mJulianDay having been updated from the date field just
            // above.
            time.setTime(sdfTime.parse(timeString));
            Calendar start = LogbookUtils.getCalendar(mJulianDay);
            start.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            mStartTime = start.getTimeInMillis();
            JSONObjectHelper.put(jsonObject, "start_time", mStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        String purpose = mPurposeEditText.getText().toString();
        // A private trip always saves an empty purpose, even if text was typed before switching to
        // private.
        if (mPrivateUsage) {
            JSONObjectHelper.put(jsonObject, "purpose", "");
        } else {
            JSONObjectHelper.put(jsonObject, "purpose", purpose);
        }

        // The flag is stored as 1 or 0, not as a JSON boolean.
        JSONObjectHelper.put(jsonObject, "private_usage", mPrivateUsage ? 1 : 0);
        JSONObjectHelper.put(jsonObject, "start_km", mStartKm);
        JSONObjectHelper.put(jsonObject, "driven_km", mDrivenKm);

        Intent startLocationIntent = new Intent(LogbookDateWizardActivity.this,
                                                LogbookStartLocationWizardActivity.class);
        startLocationIntent.putExtra(KEY_CURRENT_TRIP, jsonObject.toString());
        startActivity(startLocationIntent);
    }

    @OnClick(R.id.logbook_date_edit)
    public void onDateClick() {
        // Uses the same long date format that onSaveClick parses; false and null mean no calendar
        // entry dialog follows the date pick.
        showDateDialog(mDateEditText, DateFormat.getLongDateFormat(LogbookDateWizardActivity.this), false,
                       ALTERNATIVE_DATE_SLIDER, null);
    }

    @OnClick(R.id.logbook_time_edit)
    public void onTimeClick() {
        showTimeDialog();
    }

    /**
     * Opens the time slider at the saved start time, or now when it is -1; the activity is the
     * listener, so the pick arrives in onDateSet and only changes the time field's text.
     */
    private void showTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        if (mStartTime != -1) {
            calendar.setTimeInMillis(mStartTime);
        }
        Dialog dialogSlider = new TimeSlider(LogbookDateWizardActivity.this, this, calendar);
        dialogSlider.show();
    }

    private static final int ALTERNATIVE_DATE_SLIDER = 2;

    private void updateTimeView(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        updateTimeView(calendar);
    }

    /**
     * Writes the short time format that onSaveClick parses back.
     */
    private void updateTimeView(Calendar date) {
        java.text.DateFormat dateFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        mTimeEditText.setText(dateFormat.format(date.getTime()));
    }

    /**
     * The slider starts at the date currently shown in targetView when it parses with format,
     * otherwise at now; a pick writes the formatted date back into targetView and, if
     * showCalendarEntry is set, opens the calendar entry dialog with that text.
     */
    private void showDateDialog(final TextView targetView, final java.text.DateFormat format,
                                final boolean showCalendarEntry, int dateSliderType,
                                final String calendarEntryTitle) {
        final Calendar cal = Calendar.getInstance();
        DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener() {
            public void onDateSet(DateSlider view, Calendar selectedDate) {
                final Date d = selectedDate.getTime();
                final String localized = format.format(d);
                targetView.setText(localized);
                if (showCalendarEntry) {
                    showCalendarDialog(calendarEntryTitle, targetView.getText().toString());
                }
            }
        };

        // The slider is built with cal before the parse below; the later setTime call is what
        // applies the parsed date.
        DateSlider slider = new AlternativeDateSlider(this, listener, cal);
        try {
            final Date d = format.parse(targetView.getText().toString());
            cal.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        slider.setTime(cal);
        slider.setCancelable(true);
        slider.show();
    }

    /**
     * Creates CalendarEntryDialog through Fragment.instantiate with the title, a fixed message
     * string and the date as arguments, and shows it with an empty tag.
     */
    private void showCalendarDialog(String calendarEntryTitle, String date) {
        Bundle args = new Bundle();
        args.putString(CalendarEntryDialog.ARG_TITLE, calendarEntryTitle);
        args.putString(CalendarEntryDialog.ARG_MESSAGE, getString(R.string.car_dialog_calendar_message));
        args.putString(CalendarEntryDialog.ARG_DATE, date);

        DialogFragment dia =
                (DialogFragment) Fragment.instantiate(this, CalendarEntryDialog.class.getName(), args);
        dia.show(getFragmentManager(), "");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress < 50) {
            mPurposeEditText.setVisibility(View.INVISIBLE);
            privateText.setTextColor(getResources().getColor(R.color.white));
            businessText.setTextColor(getResources().getColor(R.color.vw_light_grey));
            mSeekBar.setProgressDrawable(mProgressDrawableOrange);
        } else {
            mPurposeEditText.setVisibility(View.VISIBLE);
            businessText.setTextColor(getResources().getColor(R.color.white));
            privateText.setTextColor(getResources().getColor(R.color.vw_light_grey));
            mSeekBar.setProgressDrawable(mProgressDrawableBlue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() < 50) {
            seekBar.setProgress(0);
            mPrivateUsage = true;
        } else {
            seekBar.setProgress(100);
            mPrivateUsage = false;
        }
    }

    @Override
    public void onDateSet(DateSlider dateSlider, Calendar calendar) {
        updateTimeView(calendar);
    }
}
