/*
 * Runs the logbook screen. It binds to LogbookService, shows LogbookStartFragment, and drives an
 * overlay for starting, stopping or cancelling a trip. A button click in the fragment opens the
 * overlay through showOverlay, but only once the service binder has arrived. The overlay buttons
 * then call the service and write the new mileage to KEY_CURRENT_KM in the logbook preferences.
 * That write comes back through onSharedPreferenceChanged, which refreshes the picker, the input
 * mode and the fragment. A stopped trip is read back from the service, inserted through
 * LogbookProvider, and its row id is handed to AddressService.
 */
package de.daldazo.servicenative.logbook;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.LocationEnableDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.AddressService;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import net.cynelin.widgets.numberpicker.NumberPicker;

import org.json.JSONObject;

import java.util.List;

/**
 * Serves as its own click, seek bar, fragment button, service connection and preference listener,
 * so every callback shares the fields below.
 */
public class LogbookActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		LogbookStartFragment.OnButtonClickListener, ServiceConnection,
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Set to true once the legal dialog is confirmed. After that, onCreate skips the dialog and
	 * goes straight to the location check.
	 */
	private static final String KEY_WARNING_SHOWN = "logbook.WARNING_SHOWN";
	/**
	 * This key and the next hold the overlay's draft state. hideOverlay saves them, showOverlay
	 * restores them, and they are reset after a trip is stopped or cancelled.
	 */
	private static final String LOGBOOK_SEEKBAR_PROGRESS = "logbook_seekbar_progress";
	private static final String LOGBOOK_PURPOSE = "logbook_purpose";
	private SeekBar mSeekBar;
	private LogbookStartFragment mLogbookStartFragment;
	private FrameLayout mContainer;
	private TypefaceTextView mOverlayStartTripButton;
	private TypefaceTextView mOverlayStopTripButton;
	private TypefaceTextView mOverCancleTripButton;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. The overlay handlers
	 * use it without a check and rely on showOverlay having opened the overlay only while it was
	 * set.
	 */
	private LogbookService.Binder mServiceLogbook;
	private EditText mPurposeEditText;
	private Drawable mProgressDrawableOrange;
	private Drawable mProgressDrawableBlue;
	/**
	 * Mirrors KEY_CURRENT_KM and is kept current by onSharedPreferenceChanged.
	 */
	private int mStartKm;
	private TextView privateText;
	private TextView businessText;
	private TextView mMileageTextView;
	private EditText mMileageEditText;
	private NumberPicker mNumberPicker;
	private SharedPreferences mLogbookPreferences;
	/**
	 * Makes checkForLocationProviders run its check at most once per activity instance.
	 */
	private boolean mGPSWarningShown = false;
	/**
	 * The result of bindService. onDestroy unbinds only when binding succeeded.
	 */
	private boolean mBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.logbook);

		SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		// Falls back to -1 when no active car has been stored.
		final long activeCarId = preferences.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1l);

		// Bind to the LogbookService
		Intent serviceIntent = new Intent(this, LogbookService.class);
		// Binding is asynchronous, so the binder only arrives later in onServiceConnected.
		mBound = bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);

		this.mLogbookPreferences = LogbookUtils.getPrefs(this);
		// Unregistered again in onDestroy.
		this.mLogbookPreferences.registerOnSharedPreferenceChangeListener(this);

		mStartKm = mLogbookPreferences.getInt(LogbookConstants.KEY_CURRENT_KM, 0);

		// add the fragment with the current data to the view's container
		Bundle args = new Bundle();
		// The fragment gets the car id and starting mileage through its arguments and reports
		// button clicks back through onStartClick and onStopClick.
		args.putLong(LogbookStartFragment.ACTIVE_CAR_ID, activeCarId);
		args.putInt(LogbookStartFragment.START_KM, mStartKm);
		mLogbookStartFragment = new LogbookStartFragment();
		mLogbookStartFragment.setArguments(args);
		mLogbookStartFragment.addOnButtonClickListener(this);
		this.getFragmentManager().beginTransaction().replace(R.id.container, mLogbookStartFragment).commit();

		mActionBar.setTitle(R.string.intermediate_logbook_button);

		mContainer = (FrameLayout) findViewById(R.id.overlay);

		LayoutInflater inflater = LayoutInflater.from(this);
		View overlay = inflater.inflate(R.layout.logbook_trip_overlay_layout, mContainer, false);
		mContainer.addView(overlay);

		mOverlayStartTripButton = (TypefaceTextView) overlay.findViewById(R.id.logbook_overlay_start_trip_btn);
		mOverlayStartTripButton.setOnClickListener(this);
		mOverlayStopTripButton = (TypefaceTextView) overlay.findViewById(R.id.logbook_overlay_stop_trip_btn);
		mOverlayStopTripButton.setOnClickListener(this);

		mOverCancleTripButton = (TypefaceTextView) overlay.findViewById(R.id.logbook_overlay_cancle_trip_btn);
		mOverCancleTripButton.setOnClickListener(this);

		mSeekBar = (SeekBar) overlay.findViewById(R.id.logbook_overlay_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);

		mPurposeEditText = (EditText) overlay.findViewById(R.id.logbook_purpose_edit);

		mMileageEditText = (EditText) overlay.findViewById(R.id.logbook_no_mileage);
		
		mNumberPicker = (NumberPicker) overlay.findViewById(R.id.logbook_wheel);
		mNumberPicker.setTypeface(TypefaceUtils.getBook(this));
		mNumberPicker.setNumberOfDigits(LogbookConstants.MAX_MILEAGE_DIGITS);
		mNumberPicker.setTextSize(30);
		mNumberPicker.setValues(mStartKm, mStartKm, 999999);
		mNumberPicker.setTextColor(Color.WHITE);
		mNumberPicker.setBackgroundColor(Color.TRANSPARENT);
		TextView purposeText = (TextView) overlay.findViewById(R.id.logbook_overlay_purpose_text);
		privateText = (TextView) findViewById(R.id.logbook_overlay_private_text);
		businessText = (TextView) findViewById(R.id.logbook_overlay_business_text);
		 
		mMileageTextView = (TextView) overlay.findViewById(R.id.logbook_overlay_current_mileage_text);

		TypefaceUtils.setSemibold(purposeText, mMileageTextView);
		TypefaceUtils.setBook(mOverlayStartTripButton, mOverlayStopTripButton, mOverCancleTripButton, mPurposeEditText,
				mMileageEditText, privateText, businessText);

		// A stored mileage of zero switches the overlay to the free text field instead of the
		// number picker.
		updateOverlayUI(mStartKm);

		mProgressDrawableOrange = getResources().getDrawable(R.drawable.logbook_switch_track_orange);
		mProgressDrawableBlue = getResources().getDrawable(R.drawable.logbook_switch_track_blue);

		// No progress change event fires for the initial seek bar state, so the private/business
		// styling is applied by hand here. Progress below 50 means private.
		if (mSeekBar.getProgress() < 50) {
			mPurposeEditText.setVisibility(View.INVISIBLE);
			privateText.setTextColor(getResources().getColor(R.color.white));
			businessText.setTextColor(getResources().getColor(R.color.vw_light_grey));
		} else {
			mPurposeEditText.setVisibility(View.VISIBLE);
			businessText.setTextColor(getResources().getColor(R.color.white));
			privateText.setTextColor(getResources().getColor(R.color.vw_light_grey));
		}

		// On first use, the location check waits until the legal dialog is confirmed with OK.
		if (mLogbookPreferences.getBoolean(KEY_WARNING_SHOWN, false)){
			checkForLocationProviders();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.logbook_dialog_legal_title);
			b.setMessage(R.string.logbook_dialog_legal_message);
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLogbookPreferences.edit().putBoolean(KEY_WARNING_SHOWN, true).apply();
					checkForLocationProviders();
				}
			});
			b.show();
		}
	}
	
	private void checkForLocationProviders(){
		// The flag is set before checking, so later calls never show the location dialog again.
		if (!mGPSWarningShown){
			mGPSWarningShown = true;
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			// Passing true returns only enabled providers that match coarse accuracy. An empty
			// list means none are usable, so the enable dialog is shown.
			List<String> providers = lm.getProviders(criteria, true);
			if (providers.isEmpty()){
				LocationEnableDialog dialog = new LocationEnableDialog(this);
				dialog.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBound) {
			unbindService(this);
		}

		this.mLogbookPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This call is paired with stopEventLog in onStop.
		FlurryHelper.logEvent(this, R.string.flurry_logbook);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_logbook);
	}

	private void showOverlay() {
		// A fragment click that arrives before the service is bound does nothing.
		if (mServiceLogbook != null) {
			int progress = this.mLogbookPreferences.getInt(LOGBOOK_SEEKBAR_PROGRESS, 0);
			String purpose = this.mLogbookPreferences.getString(LOGBOOK_PURPOSE, "");
			
			// setProgress fires onProgressChanged, which sets the purpose field's visibility, the
			// label colours and the track drawable.
			mSeekBar.setProgress(progress);
			mPurposeEditText.setText(purpose);
			
			if (mServiceLogbook.isTracking()) {
				JSONObject object = mServiceLogbook.getTrackingData();
				int drivenKm = object.optInt("driven_km");
				int startKm = object.optInt("start_km");

				// For example, start_km 12000 and driven_km 35 give 12035. Missing keys read as 0
				// through optInt.
				int currentKm = startKm + drivenKm;
				updateOverlayUI(currentKm);
				mOverlayStartTripButton.setVisibility(View.GONE);
				mOverlayStopTripButton.setVisibility(View.VISIBLE);
				mOverCancleTripButton.setVisibility(View.VISIBLE);
				mMileageTextView.setText(getResources().getString(R.string.logbook_common_label_mileage_destination));
				// While tracking, the picker starts at the current reading, and startKm is passed
				// as the second value.
				mNumberPicker.setValues(currentKm, startKm, 999999);
			} else {
				mOverlayStartTripButton.setVisibility(View.VISIBLE);
				mOverlayStopTripButton.setVisibility(View.GONE);
				mOverCancleTripButton.setVisibility(View.GONE);
				mMileageTextView.setText(getResources().getString(R.string.logbook_common_label_mileage_origin));
				mNumberPicker.setValues(mStartKm, mStartKm, 999999);
			}

			mContainer.setVisibility(View.VISIBLE);
		}
	}

	private void hideOverlay() {
		// Saving the draft here lets reopening the overlay restore the seek bar and purpose.
		this.mLogbookPreferences.edit().putInt(LOGBOOK_SEEKBAR_PROGRESS, mSeekBar.getProgress()).apply();
		this.mLogbookPreferences.edit().putString(LOGBOOK_PURPOSE, mPurposeEditText.getText().toString()).apply();
		mContainer.setVisibility(View.GONE);
	}

	private void cleanPurpposePrefs() {
		this.mLogbookPreferences.edit().putInt(LOGBOOK_SEEKBAR_PROGRESS, 0).apply();
		this.mLogbookPreferences.edit().putString(LOGBOOK_PURPOSE, "").apply();
	}

	private void overlayStopTrip() {
		String purpose = mPurposeEditText.getText().toString();
		int progress = mSeekBar.getProgress();
		int endKm;
		// The mileage comes from whichever input updateOverlayUI made visible. An empty text field
		// counts as 0.
		if (mMileageEditText.getVisibility() == View.VISIBLE) {
			String mileage = mMileageEditText.getText().toString();
			if (TextUtils.isEmpty(mileage)) {
				endKm = 0;
			} else {
				endKm = Integer.parseInt(mileage);
			}
		} else {
			endKm = mNumberPicker.getValue();
		}
		// Only progress 0 counts as private. onStopTrackingTouch snaps user drags to 0 or 100.
		if (progress == 0) {
			mServiceLogbook.stopTracking(endKm, true, purpose);
		} else {
			mServiceLogbook.stopTracking(endKm, false, purpose);
		}

		// This write triggers onSharedPreferenceChanged, which moves mStartKm, the picker and the
		// fragment to the end mileage.
		this.mLogbookPreferences.edit().putInt(LogbookConstants.KEY_CURRENT_KM, endKm).apply();

		// save the track
		saveTrip();

		// Calls the fragment's onResume directly, outside the lifecycle, so it refreshes its
		// display.
		mLogbookStartFragment.onResume();
		hideOverlay();
		// The order matters: hideOverlay first saves the current draft, then this resets it to 0
		// and an empty purpose for the next trip.
		cleanPurpposePrefs();
	}

	private void overlayStartTrip() {
		String purpose = mPurposeEditText.getText().toString();
		int progress = mSeekBar.getProgress();
		int startKm;
		if (mMileageEditText.getVisibility() == View.VISIBLE) {
			String mileage = mMileageEditText.getText().toString();
			if (TextUtils.isEmpty(mileage)) {
				startKm = 0;
			} else {
				startKm = Integer.parseInt(mMileageEditText.getText().toString());
			}
		} else {
			startKm = mNumberPicker.getValue();
		}

		// start tracking.
		mServiceLogbook.startTracking(this, startKm, progress == 0, purpose);

		// The stored mileage becomes the trip's start. overlayCancelTrip later reads it back as
		// the value to stop at.
		this.mLogbookPreferences.edit().putInt(LogbookConstants.KEY_CURRENT_KM, startKm).apply();

		mLogbookStartFragment.onResume();
		// The draft is kept rather than cleared, so the purpose and usage reappear when the
		// overlay is opened to stop the trip.
		hideOverlay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logbook_overlay_start_trip_btn:
			overlayStartTrip();
			break;
		case R.id.logbook_overlay_stop_trip_btn:
			overlayStopTrip();
			break;
		case R.id.logbook_overlay_cancle_trip_btn:
			overlayCancelTrip();
			break;
		}
	}

	private void overlayCancelTrip() {
		String purpose = mPurposeEditText.getText().toString();
		int progress = mSeekBar.getProgress();
		// Stops at the stored start mileage and never calls saveTrip, so a cancelled trip inserts
		// no row.
		int startKm = mLogbookPreferences.getInt(LogbookConstants.KEY_CURRENT_KM, 0);
		if (progress == 0) {
			mServiceLogbook.stopTracking(startKm, true, purpose);
		} else {
			mServiceLogbook.stopTracking(startKm, false, purpose);
		}
		
		// KEY_CURRENT_KM is not rewritten here, so no preference callback fires, and the fragment
		// is updated directly instead.
		mLogbookStartFragment.updateStartKm(startKm);
		mLogbookStartFragment.onResume();
		hideOverlay();
		cleanPurpposePrefs();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Private usage hides the purpose field and uses the orange track. Business usage shows it
		// and uses the blue track.
		if (progress < 50) {
			mPurposeEditText.setVisibility(View.INVISIBLE);
			privateText.setTextColor(getResources().getColor(R.color.white));
			businessText.setTextColor(getResources().getColor(R.color.vw_light_grey));
			seekBar.setProgressDrawable(mProgressDrawableOrange);
		} else {
			mPurposeEditText.setVisibility(View.VISIBLE);
			businessText.setTextColor(getResources().getColor(R.color.white));
			privateText.setTextColor(getResources().getColor(R.color.vw_light_grey));
			seekBar.setProgressDrawable(mProgressDrawableBlue);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snapping to the ends keeps progress at exactly 0 or 100. For example, a release at 49
		// becomes 0 (private) and 50 becomes 100.
		if (seekBar.getProgress() < 50) {
			seekBar.setProgress(0);
		} else {
			seekBar.setProgress(100);
		}
	}

	@Override
	public void onStartClick() {
		showOverlay();
	}

	@Override
	public void onStopClick() {
		showOverlay();
	}

	@Override
	public void onBackPressed() {
		// Back closes a visible overlay first, saving its draft, and only otherwise leaves the
		// screen.
		if (mContainer.getVisibility() == View.VISIBLE) {
			hideOverlay();
		} else {
			super.onBackPressed();
		}
	}

	// ==========================================================================================================================
	// implementation of ServiceConnection interface
	// ==========================================================================================================================

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to LogbookService.Binder, since the service is bound in-process.
		mServiceLogbook = (LogbookService.Binder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mServiceLogbook = null;
	}

	private void updateOverlayUI(int startKm) {
		// A mileage of zero means none is known yet, so the user types it in. Otherwise the picker
		// is used.
		if (startKm == 0) {
			mNumberPicker.setVisibility(View.GONE);
			mMileageEditText.setVisibility(View.VISIBLE);
		} else {
			mNumberPicker.setVisibility(View.VISIBLE);
			mMileageEditText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only mileage changes matter here. These come from the writes in overlayStartTrip and
		// overlayStopTrip, among others.
		if (key.equals(LogbookConstants.KEY_CURRENT_KM) ) {
			mStartKm = sharedPreferences.getInt(LogbookConstants.KEY_CURRENT_KM, 0);
			updateOverlayUI(mStartKm);
			mLogbookStartFragment.updateStartKm(mStartKm);
			// Resets the picker to the new stored mileage. 999999 matches the number of digits set
			// in onCreate.
			mNumberPicker.setValues(mStartKm, mStartKm, 999999);
		}
	}

	// ==========================================================================================================================
	// private methods
	// ==========================================================================================================================

	private void saveTrip() {
		// Missing keys read as defaults: optInt and optLong give 0, optDouble gives NaN and
		// optString gives an empty string.
		JSONObject object = mServiceLogbook.getTrackingData();
		int julianDay = object.optInt("julian_day");
		int startKm = object.optInt("start_km");
		int drivenKm = object.optInt("driven_km");
		double startLatPosition = object.optDouble("start_lat");
		double startLngPosition = object.optDouble("start_lng");
		double goalLatPosition = object.optDouble("goal_lat");
		double goalLngPosition = object.optDouble("goal_lng");
		String startPositionName = object.optString("start_name");
		int privateUsage = object.optInt("private_usage");
		String purpose = object.optString("purpose");
		long startTime = object.optLong("start_time");

		ContentValues values = new ContentValues();
		values.put("julian_day", julianDay);
		values.put("start_time", startTime);
		// Coordinates are stored in the converted form from LogbookUtils.writeE6FromDouble, while
		// AddressService below receives the raw doubles.
		values.put("start_lat", LogbookUtils.writeE6FromDouble(startLatPosition));
		values.put("start_lng", LogbookUtils.writeE6FromDouble(startLngPosition));
		values.put("start_name", startPositionName);
		values.put("start_km", startKm);
		values.put("goal_lat", LogbookUtils.writeE6FromDouble(goalLatPosition));
		values.put("goal_lng", LogbookUtils.writeE6FromDouble(goalLngPosition));
		values.put("driven_km", drivenKm);
		values.put("private_usage", privateUsage);
		values.put("purpose", purpose);

		ContentResolver resolver = getContentResolver();
		Log.v(LogbookConstants.TAG, "Inserting: " + values.toString());
		// The returned URI names the new row. Its last path segment becomes the id sent to
		// AddressService.
		Uri uri = resolver.insert(LogbookProvider.TRACKS_URI, values);
		// Tells the backup framework that data has changed, so a backup gets scheduled.
		new BackupManager(this).dataChanged();
		Toast.makeText(this, R.string.logbook_details_alert_saved, Toast.LENGTH_SHORT).show();

		// AddressService receives the goal coordinates and the inserted row's id, so it can act on
		// that specific trip.
		Intent intent = new Intent(this, AddressService.class);
		intent.putExtra("goal_lat", goalLatPosition);
		intent.putExtra("goal_lng", goalLngPosition);
		intent.putExtra(LogbookConstants.COL_URI_ID, uri.getLastPathSegment());
		startService(intent);
	}

}
