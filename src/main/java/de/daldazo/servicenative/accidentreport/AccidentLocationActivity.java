package de.daldazo.servicenative.accidentreport;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.ExtLocationFragment;
import de.daldazo.servicenative.PhotoListFragment;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.photo.LifecycleHelper;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Step 1 of the accident report: time and place of the accident, with photos of the scene.
 */
public class AccidentLocationActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
		GoogleMap.SnapshotReadyCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	public static final String PATH_ACCIDENT_LOCATION_IMAGE = AccidentGridImageActivity.PATH_ACCIDENT_PHOTO + "/Location";
	public static final String ACCIDENT_LOCATION_KEY = "accident_location_key";
	public static final String SP_KEY_CRASH_TIME_MILLIS = "SP_KEY_CRASH_TIME_MILLIS";
	public static final String SP_KEY_CRASH_LOCATION_LAT = "SP_KEY_CRASH_LOCATION_LAT";
	public static final String SP_KEY_CRASH_LOCATION_LNG = "SP_KEY_CRASH_LOCATION_LNG";
	public static final String SP_KEY_IMAGES = "accident_image_json_array";

	private SharedPreferences mPrefs;
	private ExtLocationFragment mLocationFragment;
	private LifecycleHelper mHelper;
	private TextView mTimeView;
	private Calendar mTime = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_location);
		mActionBar.setTitle(getString(R.string.accident_report_location_title_s, 1));

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
		mTime.setTimeInMillis(mPrefs.getLong(SP_KEY_CRASH_TIME_MILLIS, System.currentTimeMillis()));

		mLocationFragment = (ExtLocationFragment) getFragmentManager().findFragmentById(R.id.locationFragment);
		mLocationFragment.setPopupTitle(R.string.accident_report_location_map_popup_title);
		mLocationFragment.setOnMapReadyListener(this);

		mHelper = new LifecycleHelper();
		PhotoListFragment photos = (PhotoListFragment) getFragmentManager().findFragmentById(R.id.photoListFragment);
		photos.setLifecycleHelper(mHelper);
		photos.setValues(SP_KEY_IMAGES, PATH_ACCIDENT_LOCATION_IMAGE);

		mTimeView = (TextView) findViewById(R.id.time);
		mTimeView.setOnClickListener(this);
		Button saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(this);

		TypefaceUtils.setBook(mTimeView);
		TypefaceUtils.setSemibold(saveButton);
		showTime();
	}

	private void showTime() {
		mTimeView.setText(android.text.format.DateFormat.getLongDateFormat(this).format(mTime.getTime()) + " "
				+ android.text.format.DateFormat.getTimeFormat(this).format(mTime.getTime()));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (mPrefs.contains(SP_KEY_CRASH_LOCATION_LAT)) {
			mLocationFragment.setMapCenter(new LatLng(mPrefs.getInt(SP_KEY_CRASH_LOCATION_LAT, 0) / 1e6,
					mPrefs.getInt(SP_KEY_CRASH_LOCATION_LNG, 0) / 1e6), 17);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time) {
			new DatePickerDialog(this, this, mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH),
					mTime.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			onNextButtonClick();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		mTime.set(year, month, day);
		new TimePickerDialog(this, this, mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE),
				android.text.format.DateFormat.is24HourFormat(this)).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		mTime.set(Calendar.HOUR_OF_DAY, hour);
		mTime.set(Calendar.MINUTE, minute);
		showTime();
	}

	private void onNextButtonClick() {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putLong(SP_KEY_CRASH_TIME_MILLIS, mTime.getTimeInMillis());
		LatLng location = mLocationFragment.getLocation();
		if (location != null) {
			edit.putInt(SP_KEY_CRASH_LOCATION_LAT, (int) Math.round(location.latitude * 1e6));
			edit.putInt(SP_KEY_CRASH_LOCATION_LNG, (int) Math.round(location.longitude * 1e6));
		}
		Address address = mLocationFragment.getAddress();
		if (address != null) {
			edit.putString("crash_address_line_0", address.getAddressLine(0));
			edit.putString("crash_address_line_1", address.getAddressLine(1));
		}
		edit.putBoolean(ACCIDENT_LOCATION_KEY, true).apply();
		new BackupManager(this).dataChanged();

		if (mLocationFragment.getMap() != null) {
			// the map becomes the background offered by the sketch
			mLocationFragment.getMap().snapshot(this);
		} else {
			showDamages();
		}
	}

	@Override
	public void onSnapshotReady(Bitmap bitmap) {
		File file = new File(PATH_ACCIDENT_LOCATION_IMAGE, "map.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		showDamages();
	}

	private void showDamages() {
		startActivity(new Intent(this, AccidentDamagesActivity.class));
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.onActivityResult(requestCode, resultCode, data);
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
