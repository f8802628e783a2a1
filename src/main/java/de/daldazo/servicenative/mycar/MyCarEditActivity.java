/*
 * Shows one car record from the cars content provider, lets the user edit it, and can mark it as
 * the active car in shared preferences. onCreate takes the id from the intent, or falls back to
 * the stored active car id. When that id is not negative, a CursorLoader fetches the row and
 * carsLoaded fills the views. onSave writes the views and photo paths back: it inserts when the id
 * is -1 and updates otherwise. It runs on each handled click, on focus loss, on back and after a
 * photo is processed. Date fields are picked with date slider dialogs, and some then offer a
 * calendar entry.
 */
package de.daldazo.servicenative.mycar;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.CarModel;
import de.daldazo.servicenative.CarModelAutoCompleteTextView;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.InformationWebViewActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.photo.BlurPhotoView;
import de.daldazo.servicenative.photo.LifecycleHelper;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.cynelin.widgets.dateslider.AlternativeDateSlider;
import net.cynelin.widgets.dateslider.DateSlider;
import net.cynelin.widgets.dateslider.MonthYearDateSlider;
import net.cynelin.widgets.text.ClickableTextView;

/**
 * Acts as its own loader callback for the car row, as the listener for finished photo processing,
 * and as the click listener for the drawable on the accident prevention field.
 */
public class MyCarEditActivity extends BaseActivity
		implements LoaderManager.LoaderCallbacks<Cursor>, BlurPhotoView.OnBlurPhotoListener, ClickableTextView.DrawableClickListener {

	/**
	 * The (optional) extra key to indicate the id for this MyCar.
	 * Default: this car is added.
	 */
	public static final String EXTRA_KEY_ID = "id";

	@InjectView(R.id.model)
	CarModelAutoCompleteTextView mModelText;

	@InjectView(R.id.licencePlate)
	TextView mPlateText;

	@InjectView(R.id.plate_photo)
	TextView mPlatePhotoText;

	@InjectView(R.id.vin)
	TextView mVinText;

	@InjectView(R.id.regdate)
	TextView mRegDateText;

	@InjectView(R.id.model_photo)
	TextView mModelPhotoText;

	@InjectView(R.id.mileage)
	TextView mMileageText;

	@InjectView(R.id.nextAU)
	TextView mInspectionText;

	@InjectView(R.id.commercial)
	TextView mTypeOfUseText;

	@InjectView(R.id.nextUVV)
	ClickableTextView mAccidentInspectionText;

	@InjectView(R.id.favorite_photo)
	ImageView mFavoritePhotoImage;

	@InjectView(R.id.insurance)
	TextView mInsuranceText;

	@InjectView(R.id.insurancePolicyNumber)
	TextView mInsurancePolicyNumberText;

	@InjectView(R.id.addFavorite)
	CheckBox mAddFavBox;

	@InjectView(R.id.editButton)
	Button mEditButton;

	@InjectView(R.id.favLabel)
	TextView mAddText;

	@InjectView(R.id.car_photo)
	BlurPhotoView mPhotoView;

	/**
	 * Receives every activity result and routes it to the photo view registered under key 0.
	 */
	private LifecycleHelper mHelper;

	/**
	 * -1 means no row exists yet; the first insert in onSave replaces it with the new row id, so
	 * later saves update that row.
	 */
	private long mId;

	/**
	 * The three photo paths come either from the loaded row or from onBlurPhotoFinished, and every
	 * save writes all three back.
	 */
	private String mImageUri;

	private String mBigUri;

	private String mBlurUri;

	private SharedPreferences mPrefs;

	private CarModel mChosenModel;

	/**
	 * 0 is private, 1 is business, 2 is both; the value is also the item index in the usage dialog
	 * and maps to "P", "C" or "P/C" on save.
	 */
	private int mTypeOfUseID = 0;

	public static final String PATH_MYCAR_PHOTO = Constants.PATH_BASE + "MyCarPhoto";

	/**
	 * Select the month-year slider or the alternative slider in showDateDialog.
	 */
	private static final int DATE_SLIDER = 1;
	private static final int ALTERNATIVE_DATE_SLIDER = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycar_edit);
		ButterKnife.inject(this);
		mActionBar.setTitle(R.string.car_title);

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		// without an id the active car is shown; a new car is asked for with the id -1
		mId = getIntent().getLongExtra(EXTRA_KEY_ID, mPrefs.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1));
		// With a negative id no loader starts, so all fields stay empty until the user fills them.
		if (mId >= 0) {
			Bundle b = new Bundle();
			b.putLong(EXTRA_KEY_ID, mId);
			getLoaderManager().initLoader(0, b, this);
		}

		mAccidentInspectionText.setDrawableClickListener(this);

		TypefaceUtils.setBook(mPlateText, mVinText, mModelText, mRegDateText, mInspectionText, mMileageText, mTypeOfUseText, mInsuranceText, mInsurancePolicyNumberText, mAddText, mAccidentInspectionText);
		TypefaceUtils.setSemibold(mEditButton);

		mHelper = new LifecycleHelper();

		mPhotoView.setOnBlurPhotoListener(this);
		mPhotoView.setBasePath(PATH_MYCAR_PHOTO);
		mHelper.registerView(0, mPhotoView);


		// With no active car stored, the preference read returns -1, so a new car with id -1 also
		// starts with the box checked and the favorite image shown.
		if (mPrefs.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1) == mId) {
			mAddFavBox.setChecked(true);
			mFavoritePhotoImage.setVisibility(View.VISIBLE);
		} else {
			mAddFavBox.setChecked(false);
			mFavoritePhotoImage.setVisibility(View.GONE);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		return createCarsLoader(bundle);
	}


	/**
	 * Returns null for a negative id; onCreate only starts the loader with an id of 0 or more.
	 */
	private Loader<Cursor> createCarsLoader(Bundle bundle) {
		long id = bundle.getLong(EXTRA_KEY_ID, -1);
		CursorLoader loader = null;
		if (id >= 0) {
			String selection = "_id=?";
			String[] selectionArgs = new String[]{String.valueOf(id)};
			loader = new CursorLoader(this, CarsContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		carsLoaded(cursor);
	}


	/**
	 * Only the first row is read, and nothing changes for an empty cursor.
	 */
	private void carsLoaded(Cursor cursor) {
		if (cursor.moveToFirst()) {
			int modelIndex = cursor.getColumnIndex("model");
			int plateIndex = cursor.getColumnIndex("plate");
			int vinIndex = cursor.getColumnIndex("vin");
			int regDateIndex = cursor.getColumnIndex("reg_date");
			int imageUriIndex = cursor.getColumnIndex("image_uri");
			int inspectionIndex = cursor.getColumnIndex("inspection_date");
			int mileageIndex = cursor.getColumnIndex("mileage");
			int insuranceIndex = cursor.getColumnIndex("insurance");
			int insurancePNIndex = cursor.getColumnIndex("insurancePolicyNumber");
			int brandIndex = cursor.getColumnIndex("brand");
			int modelIdIndex = cursor.getColumnIndex("model_id");
			int blurUriIndex = cursor.getColumnIndex("blur_uri");
			int bigUriIndex = cursor.getColumnIndex("big_uri");
			int accidentPreventionIndex = cursor.getColumnIndex("accident_prevention_date");

			String brand = cursor.getString(brandIndex);
			String modelId = cursor.getString(modelIdIndex);
			String model = cursor.getString(modelIndex);
			String plate = cursor.getString(plateIndex);
			String vin = cursor.getString(vinIndex);
			String regDate = cursor.getString(regDateIndex);
			String inspectionDate = cursor.getString(inspectionIndex);
			String accidentPreventionDate = cursor.getString(accidentPreventionIndex);
			mImageUri = cursor.getString(imageUriIndex);
			mBlurUri = cursor.getString(blurUriIndex);
			mBigUri = cursor.getString(bigUriIndex);

			int mileage = cursor.getInt(mileageIndex);
			int typeOfUseIndex = cursor.getColumnIndex("commercial");
			String typeOfUse = cursor.getString(typeOfUseIndex);

			String tof = getString(R.string.car_usage_private);

			// The field starts hidden and is shown only for "C" or "P/C"; any other stored value
			// leaves the usage text private and mTypeOfUseID at its current value.
			mAccidentInspectionText.setVisibility(View.GONE);

			if ("C".equalsIgnoreCase(typeOfUse)) {
				tof = getString(R.string.car_usage_business);
				mTypeOfUseID = 1;
				mAccidentInspectionText.setVisibility(View.VISIBLE);
			} else if ("P/C".equalsIgnoreCase(typeOfUse)) {
				tof = getString(R.string.car_usage_private) + "/" + getString(R.string.car_usage_business);
				mTypeOfUseID = 2;
				mAccidentInspectionText.setVisibility(View.VISIBLE);
			}
			String insurance = cursor.getString(insuranceIndex);
			String insurancePolicyNumber = cursor.getString(insurancePNIndex);
			mTypeOfUseText.setText(tof);
			mModelText.setText(model);
			mModelPhotoText.setText(model);

			mVinText.setText(vin);

			mPlateText.setText(plate);
			mPlatePhotoText.setText(plate);

			// onSave stores 0 for an empty or non-numeric mileage, and here a 0 or less comes back
			// as an empty field.
			mMileageText.setText(mileage > 0 ? String.valueOf(mileage) : "");
			mInsuranceText.setText(insurance);
			mInsurancePolicyNumberText.setText(insurancePolicyNumber);

			// onSave replaces this with the model from the autocomplete view before it writes
			// anything.
			mChosenModel = new CarModel(model, modelId, brand);

			// The parse result is discarded, and the text is shown whether or not it parses.
			try {
				DateFormat.getLongDateFormat(this).parse(regDate);
				mRegDateText.setText(regDate);
			} catch (Exception e) {
				// a date of another format or locale is shown as stored
				mRegDateText.setText(regDate);
			}
			try {
				new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(inspectionDate);
				mInspectionText.setText(inspectionDate);
			} catch (Exception e) {
				// a date of another format or locale is shown as stored
				mInspectionText.setText(inspectionDate);
			}
			try {
				new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(accidentPreventionDate);
				mAccidentInspectionText.setText(accidentPreventionDate);
			} catch (Exception e) {
				// a date of another format or locale is shown as stored
				mAccidentInspectionText.setText(accidentPreventionDate);
			}

			// Handing the stored paths to the photo view lets it show the existing images.
			mPhotoView.setBigImagePath(mBigUri);
			mPhotoView.setBlurPath(mBlurUri);
			mPhotoView.setThumbnailPath(mImageUri);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Uses the month-year format, so a picked date is shown as month and year, and the user is
	 * then offered a calendar entry.
	 */
	private void onPreventionClick() {
		showDateDialog(mAccidentInspectionText, new SimpleDateFormat("MMMM yyyy", Locale.getDefault()), true, DATE_SLIDER, getString(R.string.car_calendar_entry_subject_accident_prevention));
	}


	/**
	 * Passes null as the view, so the photo view's own click handling starts the photo flow.
	 */
	private void onEditButtonClick() {
		mPhotoView.onClick(null);
	}

	/**
	 * The list order matches the type ids: picking item 1 sets the business label and mTypeOfUseID
	 * to 1.
	 */
	private void onCommercialClick() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.car_placeholder_usage);
		final String[] strings = new String[]{(getString(R.string.car_usage_private)), (getString(R.string.car_usage_business)), (getString(R.string.car_usage_private)) + "/" + (getString(R.string.car_usage_business))};
		final ArrayAdapter<String> options = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strings);
		b.setAdapter(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTypeOfUseText.setText(options.getItem(which));
				mTypeOfUseID = which;

				// The accident prevention field changes visibility only when this resource flag is
				// on; otherwise only the label and id change.
				if (getResources().getBoolean(R.bool.accident_prevention)) {
					switch (mTypeOfUseID) {
						case 0:
							mAccidentInspectionText.setVisibility(View.GONE);
							break;
						case 1:
							mAccidentInspectionText.setVisibility(View.VISIBLE);
							break;
						case 2:
							mAccidentInspectionText.setVisibility(View.VISIBLE);
							break;
					}
				}
			}
		});
		b.setCancelable(true);
		b.show();
	}


	private void onSave() {
		// An untouched new car has every checked field empty, so nothing is inserted and no row is
		// created.
		if (shouldSave()) {

			//update view now
			mModelPhotoText.setText(mModelText.getText());
			mPlatePhotoText.setText(mPlateText.getText());
			// getCarModel may return null; model_id and brand are then left out of the values, and
			// an update keeps their stored columns.
			mChosenModel = mModelText.getCarModel();


			// save data to db
			ContentValues values = new ContentValues();
			values.put("image_uri", mImageUri);
			values.put("blur_uri", mBlurUri);
			values.put("big_uri", mBigUri);
			values.put("model", mModelText.getText().toString());
			values.put("plate", mPlateText.getText().toString());
			values.put("vin", mVinText.getText().toString());
			values.put("insurance", mInsuranceText.getText().toString());
			values.put("insurancePolicyNumber", mInsurancePolicyNumberText.getText().toString());
			if (mChosenModel != null) {
				values.put("model_id", mChosenModel.model_id);
				values.put("brand", mChosenModel.brand);
			}
			// Empty or non-numeric input such as "12a" fails to parse and is stored as 0.
			int mileage = 0;
			try {
				mileage = Integer.parseInt(mMileageText.getText().toString());
			} catch (Exception e) {
				//ignore
			}
			values.put("mileage", mileage);

			// Each date parse only logs a failure, so the visible text is stored whether or not it
			// matches the format.
			String dateAsString = mRegDateText.getText().toString();
			try {
				DateFormat.getLongDateFormat(this).parse(dateAsString);
				values.put("reg_date", dateAsString);
			} catch (ParseException e) {
				Log.w("VWS", "Could not parse date " + dateAsString);
				values.put("reg_date", dateAsString);
			}
			dateAsString = mInspectionText.getText().toString();
			try {
				new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(dateAsString);
				values.put("inspection_date", dateAsString);
			} catch (ParseException e) {
				Log.w("VWS", "Could not parse date " + dateAsString);
				values.put("inspection_date", dateAsString);
			}

			// mTypeOfUseID only ever holds 0, 1 or 2, so exactly one of the following branches
			// sets the code.
			String tof = "";

			if (mTypeOfUseID == 0) tof = "P";
			if (mTypeOfUseID == 1) tof = "C";
			if (mTypeOfUseID == 2) tof = "P/C";

			dateAsString = mAccidentInspectionText.getText().toString();
			try {
				new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(dateAsString);
				values.put("accident_prevention_date", dateAsString);
			} catch (ParseException e) {
				Log.w("VWS", "Could not parse date " + dateAsString);
				values.put("accident_prevention_date", dateAsString);
			}
			values.put("commercial", tof);

			// The id is read from the first path segment of the returned URI, so the provider must
			// return a URI whose first segment is the new row id.
			if (mId == -1) {
				Uri uri = getContentResolver().insert(CarsContentProvider.CONTENT_URI, values);
				mId = Long.parseLong(uri.getPathSegments().get(0));
			} else {
				String selection = "_id=?";
				String[] selectionArgs = new String[]{String.valueOf(mId)};
				getContentResolver().update(CarsContentProvider.CONTENT_URI, values, selection, selectionArgs);
			}

			// The brand is stored only when the model is known and the nfz flag is on. Unchecking
			// the box clears the id and model only if this car is the active one, and it leaves
			// the brand key as it is.
			if (mAddFavBox.isChecked()) {
				mFavoritePhotoImage.setVisibility(View.VISIBLE);
				mPrefs.edit()
						.putLong(Constants.SP_KEY_ACTIVE_CAR_ID, mId)
						.putString(Constants.SP_KEY_ACTIVE_CAR_MODEL, mChosenModel != null ? mChosenModel.title : null).apply();
				if (mChosenModel != null && getResources().getBoolean(R.bool.nfz_enabled))
					mPrefs.edit().putString(Constants.SP_KEY_ACTIVE_CAR_BRAND, mChosenModel.brand).apply();
			} else {
				mFavoritePhotoImage.setVisibility(View.GONE);
				if (mPrefs.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1) == mId) {
					mPrefs.edit().remove(Constants.SP_KEY_ACTIVE_CAR_ID).remove(Constants.SP_KEY_ACTIVE_CAR_MODEL).apply();
				}
			}
			// Tells the backup service that app data changed, so a backup pass gets scheduled.
			new BackupManager(this).dataChanged();
		}
	}

	/**
	 * Returns true when any listed field or the thumbnail or blur path is non-empty; the accident
	 * prevention date and big image path alone do not count.
	 */
	private boolean shouldSave() {
		return !TextUtils.isEmpty(mModelText.getText())
				|| !TextUtils.isEmpty(mVinText.getText())
				|| !TextUtils.isEmpty(mPlateText.getText())
				|| !TextUtils.isEmpty(mPlatePhotoText.getText())
				|| !TextUtils.isEmpty(mMileageText.getText())
				|| !TextUtils.isEmpty(mInsuranceText.getText())
				|| !TextUtils.isEmpty(mInsurancePolicyNumberText.getText())
				|| !TextUtils.isEmpty(mRegDateText.getText())
				|| !TextUtils.isEmpty(mInspectionText.getText())
				|| !TextUtils.isEmpty(mTypeOfUseText.getText())
				|| !TextUtils.isEmpty(mBlurUri)
				|| !TextUtils.isEmpty(mImageUri);
	}


	/**
	 * cal starts at the current time and is replaced by the parsed field text. If parsing fails,
	 * the slider opens at today. The listener formats the chosen date with the same format, so the
	 * field and later parses agree, and it opens the calendar dialog only when requested.
	 */
	private void showDateDialog(final TextView targetView, final java.text.DateFormat format, final boolean showCalendarEntry, final int dateSliderType, final String calendarEntryTitle) {
		final Calendar cal = Calendar.getInstance();

		DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener() {
			@Override
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				Date d = selectedDate.getTime();
				String localized = format.format(d);
				targetView.setText(localized);
				if (showCalendarEntry) {
					showCalendarDialog(calendarEntryTitle, targetView.getText().toString());
				}
			}
		};

		// A slider type other than the two constants shows no dialog.
		switch (dateSliderType) {
			case DATE_SLIDER:
				DateSlider slider = new MonthYearDateSlider(this, listener, cal);
				try {
					Date d = format.parse(targetView.getText().toString());
					cal.setTime(d);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				slider.setTime(cal);
				slider.setCancelable(true);
				slider.show();
				break;
			case ALTERNATIVE_DATE_SLIDER:
				DateSlider alternativeSlider = new AlternativeDateSlider(this, listener, cal);
				try {
					Date d = format.parse(targetView.getText().toString());
					cal.setTime(d);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				alternativeSlider.setTime(cal);
				alternativeSlider.setCancelable(true);
				alternativeSlider.show();
				break;
		}
	}

	/**
	 * Builds CalendarEntryDialog from title, message and formatted date arguments through
	 * Fragment.instantiate and shows it with an empty tag.
	 */
	private void showCalendarDialog(String calendarEntryTitle, final String date) {
		Bundle arguments = new Bundle();
		arguments.putString(CalendarEntryDialog.ARG_TITLE, calendarEntryTitle);
		arguments.putString(CalendarEntryDialog.ARG_MESSAGE, getString(R.string.car_dialog_calendar_message));
		arguments.putString(CalendarEntryDialog.ARG_DATE, date);
		DialogFragment calendarDialog = (DialogFragment) Fragment.instantiate(this, CalendarEntryDialog.class.getName(), arguments);
		calendarDialog.show(getFragmentManager(), "");
	}


	/**
	 * The registration date uses the locale's long date format with the alternative slider and
	 * offers no calendar entry.
	 */
	private void onRegDateClick() {
		showDateDialog(mRegDateText, DateFormat.getLongDateFormat(this), false, ALTERNATIVE_DATE_SLIDER, null);
	}

	/**
	 * The inspection date uses the same month-year format as the load and save parsing.
	 */
	private void onInspectionClick() {
		showDateDialog(mInspectionText, new SimpleDateFormat("MMMM yyyy", Locale.getDefault()), true, DATE_SLIDER, getString(R.string.car_calendar_entry_subject_inspection));
	}

	/**
	 * Forwards every result to the helper, which hands photo results to the registered photo view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves right away, so new photo paths are persisted. A non-empty thumbnail or blur path is
	 * enough for shouldSave to pass.
	 */
	@Override
	public void onBlurPhotoFinished(int requestCode, String thumbPath, String blurPath, String bigImagePath) {
		mImageUri = thumbPath;
		mBlurUri = blurPath;
		mBigUri = bigImagePath;
		onSave();
	}

	/**
	 * Saves before opening any dialog or photo flow, so pending text edits are stored first.
	 */
	@OnClick({R.id.editButton, R.id.regdate, R.id.commercial, R.id.nextAU, R.id.nextUVV})
	public void onClick(View v) {
		onSave();
		switch (v.getId()) {
			case R.id.editButton:
				onEditButtonClick();
				break;
			case R.id.regdate:
				onRegDateClick();
				break;
			case R.id.commercial:
				onCommercialClick();
				break;
			case R.id.nextAU:
				onInspectionClick();
				break;
			case R.id.nextUVV:
				onPreventionClick();
				break;
		}
	}

	/**
	 * Losing focus on any of these views saves. Because the favorite checkbox is in the list, its
	 * state is written when it loses focus.
	 */
	@OnFocusChange({R.id.model, R.id.vin, R.id.addFavorite, R.id.mileage, R.id.insurance, R.id.insurancePolicyNumber})
	public void onFocusChange(boolean hasFocus) {
		if (!hasFocus) {
			onSave();
		}
	}

	/**
	 * super runs first, but the views are still readable, so the save that follows still sees the
	 * edited values.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onSave();
	}

	/**
	 * Only a tap on the right-hand drawable opens the information page; other positions are
	 * ignored.
	 */
	@Override
	public void onClick(ClickableTextView.DrawableClickListener.DrawablePosition target) {

		if (target == ClickableTextView.DrawableClickListener.DrawablePosition.RIGHT) {
			Intent intent = new Intent(this, InformationWebViewActivity.class);
			intent.putExtra("title", "UVV");
			intent.putExtra("baseFileName", "uvv");
			startActivity(intent);
		}
	}

	/**
	 * Starts the analytics event for this screen; onStop ends the same event.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.logEvent(this, R.string.flurry_my_car);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_my_car);
	}
}
