/*
 * Second step of a service request: collects vehicle and booking details, then hands a plain-text
 * summary to an email app. The person's details arrive as intent extras under the EXTRA_KEY
 * constants. onCreate binds the views, styles the send button and fills the request-type spinner.
 * Taps on the four booking fields go through onClick to showDateAndTimeDialog, which opens a date
 * or time slider and writes the picked value back as text in the same format it later parses.
 * onSendEmailClick checks the required fields, builds the message from extras and fields, and
 * starts an ACTION_SEND chooser.
 */
package de.daldazo.servicenative.dealersearch;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.ResourceArrayAdapter;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.mycar.CalendarEntryDialog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.cynelin.widgets.dateslider.AlternativeDateSlider;
import net.cynelin.widgets.dateslider.DateSlider;
import net.cynelin.widgets.dateslider.TimeSlider;

public class ServiceRequestActivity extends BaseActivity {

	/**
	 * Keys for the person's details, filled in by ServiceRequestUserDataActivity. The dealer name
	 * is passed through from that screen's own incoming intent.
	 */
	public static final String EXTRA_KEY_TITLE = "de.daldazo.servicenative.TITLE";
	public static final String EXTRA_KEY_FIRST_NAME = "de.daldazo.servicenative.FIRST_NAME";
	public static final String EXTRA_KEY_LAST_NAME = "de.daldazo.servicenative.LAST_NAME";
	public static final String EXTRA_KEY_MOBILE = "de.daldazo.servicenative.MOBILE";
	public static final String EXTRA_KEY_EMAIL = "de.daldazo.servicenative.EMAIL";
	public static final String EXTRA_KEY_CITY = "de.daldazo.servicenative.CITY";
	public static final String EXTRA_KEY_DEALER_NAME = "de.daldazo.servicenative.DEALER_NAME";

	/**
	 * Selectors for showDateAndTimeDialog; any other value opens no slider.
	 */
	private static final int ALTERNATIVE_TIME_SLIDER = 1;
	private static final int ALTERNATIVE_DATE_SLIDER = 2;

	@InjectView(R.id.vin) EditText vin;
	@InjectView(R.id.currentMileage) EditText currentMileage;
	@InjectView(R.id.serviceRequestType) Spinner serviceRequestType;
	@InjectView(R.id.preferredBookingDate) EditText preferredBookingDate;
	@InjectView(R.id.prefferedBookingTime) EditText preferredBookingTime;
	@InjectView(R.id.altBookingDate) EditText altBookingDate;
	@InjectView(R.id.altBookingTime) EditText altBookingTime;
	@InjectView(R.id.serviceDescription) EditText serviceDescription;
	@InjectView(R.id.sendEmailBtn) Button sendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealersearch_service_request);
		// Binding must follow setContentView, because the views are looked up in the layout it
		// sets.
		ButterKnife.inject(this);
		mActionBar.setTitle(R.string.service_service_request_header);
		TypefaceUtils.setSemibold(sendButton);
		loadData();
	}

	@OnClick(R.id.sendEmailBtn)
	public void onSendEmailClick(View v) {

		// All six person extras must be present, since isEmpty is called on each of them. The
		// dealer name, mileage, both times, the alternative date and the description may be blank.
		// Any empty required value shows a single toast and nothing is sent.
		if( getIntent().getStringExtra(EXTRA_KEY_TITLE).isEmpty() ||
			getIntent().getStringExtra(EXTRA_KEY_FIRST_NAME).isEmpty() ||
			getIntent().getStringExtra(EXTRA_KEY_LAST_NAME).isEmpty() ||
			getIntent().getStringExtra(EXTRA_KEY_MOBILE).isEmpty() ||
			getIntent().getStringExtra(EXTRA_KEY_EMAIL).isEmpty() ||
			getIntent().getStringExtra(EXTRA_KEY_CITY).isEmpty() ||
			vin.getText().toString().isEmpty() ||
			serviceRequestType.getSelectedItem().toString().isEmpty() ||
			preferredBookingDate.getText().toString().isEmpty()
			) {
			Toast.makeText(getBaseContext(), getString(R.string.service_service_request_error_missing_fields), Toast.LENGTH_SHORT).show();
		} else {

			// Each entry is one labelled line followed by a blank line. The country comes from the
			// device_country resource, upper-cased with Locale.US so the result does not change
			// with the device locale's casing rules.
			String sendContent =
			"A new service request has been submitted on service-portal.example. Following is the request information:\n" +
			"\n" +
			"Title: " + getIntent().getStringExtra(EXTRA_KEY_TITLE) + "\n" +
			"\n" +
			"First Name: " + getIntent().getStringExtra(EXTRA_KEY_FIRST_NAME)+ "\n" +
			"\n" +
			"Last Name: " + getIntent().getStringExtra(EXTRA_KEY_LAST_NAME) + "\n" +
			"\n" +
			"E-Mail: " + getIntent().getStringExtra(EXTRA_KEY_EMAIL) + "\n" +
			"\n" +
			"City: " + getIntent().getStringExtra(EXTRA_KEY_CITY) + "\n" +
			"\n" +
			"Country: " + getResources().getString(R.string.device_country).toUpperCase(Locale.US) + "\n" +
			"\n" +
			"Dealer: " + getIntent().getStringExtra(EXTRA_KEY_DEALER_NAME) + "\n" +
			"\n" +
			"Mobile: " + getIntent().getStringExtra(EXTRA_KEY_MOBILE) + "\n" +
			"\n" +
			"Vehicle Identification Number: " + vin.getText().toString() + "\n" +
			"\n" +
			"Current Mileage: " + currentMileage.getText().toString() + "\n" +
			"\n" +
			"Service Request: " + serviceRequestType.getSelectedItem().toString() + "\n" +
			"\n" +
			"Service Description: " + serviceDescription.getText().toString() + "\n" +
			"\n" +
			"Preferred Booking Date: " + preferredBookingDate.getText().toString() + "\n" +
			"\n" +
			"Preferred Time: " + preferredBookingTime.getText().toString() + "\n" +
			"\n" +
			"Alternative Booking Date: " + altBookingDate.getText().toString() + "\n" +
			"\n" +
			"Alternative Preferred Time: " + altBookingTime.getText().toString() + "\n" +
			"\n" +
			"Source VW Service App";

			// Any exception while building or starting the chooser is caught and ignored, so the
			// screen stays as it is and no message appears.
			try {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email messages.
				emailIntent.setType("message/rfc822");
				// EXTRA_EMAIL takes an array of recipients; here it holds the single address from
				// resources.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.service_request_email_address)});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Volkswagen Service App - Service Request");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sendContent);
				startActivity(Intent.createChooser(emailIntent, getString(R.string.service_service_request_choose_mail_client)));
			} catch(Exception e){}
		}
	}

	@SuppressWarnings("ConstantConditions")
	@OnClick({R.id.preferredBookingDate, R.id.prefferedBookingTime, R.id.altBookingDate, R.id.altBookingTime})
	public void onClick(View v) {
		// A view whose id is not one of the four booking fields falls through and does nothing.
		switch (v.getId()) {
			case R.id.preferredBookingDate:
				onPreferredBookingDateClick();
				break;
			case R.id.prefferedBookingTime:
				onPreferredBookingTimeClick();
				break;
			case R.id.altBookingDate:
				onAlternativeBookingDateClick();
				break;
			case R.id.altBookingTime:
				onAlternativeBookingTimeClick();
				break;
		}
	}

	/**
	 * Each of the four handlers passes false and null, so picking a value only updates the field.
	 * Date fields use the long date format and time fields use the device's time format.
	 */
	private void onPreferredBookingDateClick() {
		showDateAndTimeDialog(preferredBookingDate, DateFormat.getLongDateFormat(this), false, ALTERNATIVE_DATE_SLIDER, null);
	}

	private void onPreferredBookingTimeClick() {
		showDateAndTimeDialog(preferredBookingTime, DateFormat.getTimeFormat(this), false , ALTERNATIVE_TIME_SLIDER, null);
	}

	private void onAlternativeBookingDateClick() {
		showDateAndTimeDialog(altBookingDate, DateFormat.getLongDateFormat(this), false, ALTERNATIVE_DATE_SLIDER, null);
	}

	private void onAlternativeBookingTimeClick() {
		showDateAndTimeDialog(altBookingTime, DateFormat.getTimeFormat(this), false , ALTERNATIVE_TIME_SLIDER, null);
	}

	/**
	 * The calendar starts at the current time and is the one the slider opens with. If the field's
	 * text parses with format, the slider opens on that value. Otherwise, for example on an empty
	 * field at the first tap, the ParseException is logged and the slider opens on the current
	 * time. onDateSet formats the pick with the same format, so the next tap can parse it back.
	 * When showCalendarEntry is true, it then offers a calendar entry with that text.
	 */
	private void showDateAndTimeDialog(final TextView targetView, final java.text.DateFormat format, final boolean showCalendarEntry, int dateSliderType, final String calendarEntryTitle) {

		final Calendar localCalendar = Calendar.getInstance();
		final DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener() {
			@Override
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				// update the text view with the selected date
				Date d = selectedDate.getTime();
				String localized = format.format(d);
				targetView.setText(localized);

				if (showCalendarEntry) {
					showCalendarDialog(calendarEntryTitle, targetView.getText().toString());
				}
			}
		};

		switch (dateSliderType) {
			case ALTERNATIVE_DATE_SLIDER:
				// The slider is built before the parse, so the setTime call below is what moves it
				// to the parsed value.
				DateSlider slider = new AlternativeDateSlider(this, listener, localCalendar);
				Date d;
				try {
					d = format.parse(targetView.getText().toString());
					localCalendar.setTime(d);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				slider.setTime(localCalendar);
				slider.setCancelable(true);
				slider.show();
				break;

			case ALTERNATIVE_TIME_SLIDER:
				DateSlider timeslider = new TimeSlider(this, listener, localCalendar);
				try {
					d = format.parse(targetView.getText().toString());
					localCalendar.setTime(d);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				timeslider.setTime(localCalendar);
				timeslider.setCancelable(true);
				timeslider.show();
				break;
		}
	}



	/**
	 * Passes the title, a fixed message and the picked date text as arguments, creates
	 * CalendarEntryDialog by class name, and shows it with an empty tag.
	 */
	private void showCalendarDialog(String calendarEntryTitle, String date) {
		Bundle arguments = new Bundle();
		arguments.putString(CalendarEntryDialog.ARG_TITLE, calendarEntryTitle);
		arguments.putString(CalendarEntryDialog.ARG_MESSAGE, getString(R.string.car_dialog_calendar_message));
		arguments.putString(CalendarEntryDialog.ARG_DATE, date);
		DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, CalendarEntryDialog.class.getName(), arguments);
		dialog.show(getFragmentManager(), "");
	}

	/**
	 * Fills the request-type spinner from the service_request_types array. The send check reads
	 * its selected item, so the adapter must be set before the first send.
	 */
	private void loadData() {

		ResourceArrayAdapter adapter = new ResourceArrayAdapter(this, R.array.service_request_types);
		serviceRequestType.setAdapter(adapter);
	}
}
