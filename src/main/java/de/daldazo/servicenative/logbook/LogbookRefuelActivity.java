/*
 * Edits one refuel entry of the logbook (date, mileage, liters, price per liter, total price and
 * an optional photo) and writes it through LogbookProvider when the user presses Back. Started
 * with a row id in KEY_EDIT_REFUEL, it loads that row through a CursorLoader, fills the fields and
 * later updates the row; without an id it inserts a new row. The photo path moves through
 * mFileName and mImagePath, which are kept in the saved-instance bundle so that a camera round
 * trip that recreates the activity still finds the picture. Empty numeric fields are stored as -1
 * and shown blank again when loaded.
 */
package de.daldazo.servicenative.logbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookOcrPatternUtils;
import de.daldazo.servicenative.mycar.CalendarEntryDialog;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.cynelin.widgets.dateslider.AlternativeDateSlider;
import net.cynelin.widgets.dateslider.DateSlider;

/**
 * Acts as its own loader callback; the loader is started only when an existing row is edited.
 */
public class LogbookRefuelActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @InjectView(R.id.logbook_refuel_date_edit)
    EditText mRefuleDateEditText;
    @InjectView(R.id.logbook_refuel_mileage_edit)
    EditText mRefuelMileageEditText;
    @InjectView(R.id.logbook_refuel_liter_edit)
    EditText mRefuelLiterEditText;
    @InjectView(R.id.logbook_refuel_price_liter_edit)
    EditText mRefuelPricLiterEditText;
    @InjectView(R.id.logbook_refuel_total_price_edit)
    EditText mRefuelTotalPriceEditText;

    @InjectView(R.id.logbook_photo)
    ImageView mImageView;
    @InjectView(R.id.refuel_image_background)
    LinearLayout mRefuelImageBackgroundLayout;
    @InjectView(R.id.refuel_image)
    ImageView mRefuelImage;

    /**
     * Intent extra holding the _id of the row to edit; if it is absent or -1, a new entry is
     * created.
     */
    public static final String KEY_EDIT_REFUEL = "key_edit_refuel";
    public static final String EXTRA_KEY_ID = "id";
    /**
     * Intent extra with a mileage to prefill; it defaults to 0 when absent.
     */
    public static final String REFUEL_MILEAGE = "refuelMileage";
    /**
     * Request code matched in onActivityResult to recognize the camera's result.
     */
    private static final int CAMERA_PIC_REQUEST = 1;
    private static final int ALTERNATIVE_DATE_SLIDER = 2;
    /**
     * Sentinel stored for empty or unparsable numbers; the readers of liters, prices and mileage
     * treat only values above -1 as present.
     */
    private static final int DEFAULT_VALUE = -1;
    /**
     * Milliseconds at the last camera start, used as the photo's file name. A value above 0 also
     * counts as a photo in checkEditFields, and it is set to -1 when the camera is cancelled with
     * no earlier image.
     */
    private long mFileName;
    /**
     * Row id from the intent, or -1 for a new entry; used in the loader query and in update.
     */
    private long mRefuelId;
    private int mMileage;
    /**
     * Makes updateData update instead of insert; set only when a row id was passed.
     */
    private boolean isRefuelFromDataBase = false;
    /**
     * Absolute path of the shown photo, set after a capture or from the loaded row; null or empty
     * means no photo.
     */
    private String mImagePath;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logbook_refuel_layout);
        ButterKnife.inject(this);

        // The camera can cause this activity to be recreated, so the pending file name and any
        // photo path are restored before onActivityResult uses them.
        if (savedInstanceState != null) {
            mFileName = savedInstanceState.getLong("file_name");
            mImagePath = savedInstanceState.getString("image_path");
        }

        if (getIntent() != null) {
            mRefuelId = getIntent().getLongExtra(KEY_EDIT_REFUEL, -1);
            // Loader id 0 queries the row. Its result arrives asynchronously and overwrites the
            // mileage and date set below.
            if (mRefuelId > -1) {
                getLoaderManager().initLoader(0, null, this);
                isRefuelFromDataBase = true;
            }
            int startKm = getIntent().getIntExtra(REFUEL_MILEAGE, 0);
            mRefuelMileageEditText.setText(String.valueOf(startKm));
        }

        mActionBar.setTitle(R.string.logbook_refuel_header_label);

        Calendar calendar = Calendar.getInstance();
        // Today's date in the long date format is the default. updateData parses the text back
        // with that same format, so the field must stay in it.
        mRefuleDateEditText.setText(getDateString(calendar.getTime().getTime()));

        // define font for the input fields and their headers
        TextView headerMileage = ButterKnife.findById(this, R.id.logbook_refuel_mileage_text);
        TextView headerDate = ButterKnife.findById(this, R.id.logbook_refuel_date_text);
        TextView headerLiter = ButterKnife.findById(this, R.id.logbook_refuel_liter_text);
        TextView headerPriceLiter = ButterKnife.findById(this, R.id.logbook_refuel_price_liter_text);
        TextView headerPrice = ButterKnife.findById(this, R.id.logbook_refuel_total_price_text);

        TypefaceUtils.setBook(mRefuelLiterEditText, mRefuelMileageEditText, mRefuelPricLiterEditText, mRefuelTotalPriceEditText, mRefuleDateEditText, headerMileage, headerDate, headerLiter, headerPriceLiter, headerPrice);

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("file_name", mFileName);
        outState.putString("image_path", mImagePath);
    }

    @OnClick({R.id.logbook_photo, R.id.refuel_image_background, R.id.refuel_image})
    public void onPhotoClick() {
        startCameraActivity();
    }

    private void startCameraActivity() {
        mFileName = System.currentTimeMillis();
        // The file name is the current time in milliseconds, under the app's external "logbook"
        // directory. mFileName keeps it so that onActivityResult can rebuild the same path string.
        File file = new File(getExternalFilesDir("logbook"), mFileName + ".png");
        final Uri outputFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera app to write the picture to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, CAMERA_PIC_REQUEST);
    }


    @OnClick(R.id.logbook_refuel_date_edit)
    public void onDateClick() {
        // Opens the date slider preset from the field's current text; false means no calendar
        // entry dialog follows the pick.
        showDateDialog(mRefuleDateEditText, DateFormat.getLongDateFormat(this), false, ALTERNATIVE_DATE_SLIDER, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
            // Rebuilds the path from the same directory and mFileName used in startCameraActivity,
            // so 1400000000000 becomes <dir>/1400000000000.png. It then shows the photo in place
            // of the placeholder icon and background.
            mImagePath = getExternalFilesDir("logbook").getAbsolutePath() + "/" + mFileName + ".png";
            File imageFile = new File(mImagePath);
            mRefuelImage.setVisibility(View.VISIBLE);
            Picasso.with(this).load(imageFile).fit().centerCrop().into(mRefuelImage);
            mRefuelImageBackgroundLayout.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);

        }
        // On cancel, an earlier photo (from a previous capture or the loaded row) is shown again.
        // With none, the placeholder returns and mFileName becomes -1, so checkEditFields no
        // longer counts a photo.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_CANCELED) {

            if (!TextUtils.isEmpty(mImagePath)) {
                File imageFile = new File(mImagePath);
                mRefuelImage.setVisibility(View.VISIBLE);
                Picasso.with(this).load(imageFile).fit().centerCrop().into(mRefuelImage);
                mRefuelImageBackgroundLayout.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);

            } else {
                mRefuelImage.setVisibility(View.GONE);
                mRefuelImageBackgroundLayout.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mRefuelImageBackgroundLayout.setBackgroundResource(R.drawable.tank_screen_bg);
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.tank_foto_icon));
                mFileName = -1;
            }

        }
    }

    /**
     * Presets the slider with the date parsed from targetView in the given format, falling back to
     * now if the text does not parse. The chosen date is written back in that same format and,
     * when showCalendarEntry is set, handed to showCalendarDialog.
     */
    private void showDateDialog(final TextView targetView, final java.text.DateFormat format, final boolean showCalendarEntry, final int dateSliderType, final String calendarEntryTitle) {
        Calendar cal = Calendar.getInstance();
        DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener() {


            @Override
            public void onDateSet(DateSlider dateSlider, Calendar selectedDate) {

                Date d = selectedDate.getTime();
                String localized = format.format(d);
                targetView.setText(localized);

                if (showCalendarEntry) {
                    showCalendarDialog(calendarEntryTitle, targetView.getText().toString());
                }
            }
        };

        DateSlider slider;
        slider = new AlternativeDateSlider(this, listener, cal);

        try {
            Date d = format.parse(targetView.getText().toString());
            cal.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Applies the date parsed above to the slider before it is shown.
        slider.setTime(cal);
        slider.setCancelable(true);
        slider.show();
    }

    /**
     * Builds a CalendarEntryDialog with the title, a fixed message string and the date text as
     * arguments, and shows it through the fragment manager.
     */
    private void showCalendarDialog(final String calendarEntryTitle, final String date) {
        Bundle arguments = new Bundle();
        arguments.putString(CalendarEntryDialog.ARG_TITLE, calendarEntryTitle);
        arguments.putString(CalendarEntryDialog.ARG_MESSAGE, getString(R.string.car_dialog_calendar_message));
        arguments.putString(CalendarEntryDialog.ARG_DATE, date);
        DialogFragment calendarDialog = (DialogFragment) Fragment.instantiate(LogbookRefuelActivity.this, CalendarEntryDialog.class.getName(), arguments);
        calendarDialog.show(getFragmentManager(), "");
    }

    /**
     * Fills price per liter and liters from scanned text through LogbookOcrPatternUtils, leaving a
     * field untouched where nothing matched.
     */
    private void fillFieldsWithScanData(final String scanText) {

        final String priceLiter = LogbookOcrPatternUtils.getPricePerLiter(scanText);
        if (!TextUtils.isEmpty(priceLiter)) {
            mRefuelPricLiterEditText.setText(priceLiter);
        }

        final String liter = LogbookOcrPatternUtils.getLiter(scanText);
        if (!TextUtils.isEmpty(liter)) {
            mRefuelLiterEditText.setText(liter);
        }

        if (liter != null && priceLiter != null) {
            float fPriceLiter = Float.parseFloat(priceLiter);
            float fLiter = Float.parseFloat(liter);
            // The total is price per liter times liters, formatted with two decimals in the
            // default locale; for example, 1.5 and 40 give 60 with two decimals.
            float fTotalPrice = fPriceLiter * fLiter;
            @SuppressLint("DefaultLocale")
            final String sTotalPrice = String.format("%.2f", fTotalPrice);
            mRefuelTotalPriceEditText.setText(sTotalPrice);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The entry is saved only when checkEditFields finds data; otherwise a toast reports that
        // it was not saved.
        if (!checkEditFields())
            Toast.makeText(this, R.string.logbook_refuel_save_ignore, Toast.LENGTH_SHORT).show();
        else {
            updateData();
            Toast.makeText(this, R.string.logbook_refuel_save_success, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateData() {

        // Commas become dots, so a decimal comma such as "1,59" parses as 1.59.
        final String sLiter = mRefuelLiterEditText.getText().toString().replace(",", ".");
        final String sPriceLiter = mRefuelPricLiterEditText.getText().toString().replace(",", ".");
        final String sTotalPrice = mRefuelTotalPriceEditText.getText().toString().replace(",", ".");
        final String sMileage = mRefuelMileageEditText.getText().toString().replace(",", ".");
        final String sDate = mRefuleDateEditText.getText().toString();
        // Stays 0 when the date field is empty or not in the long date format.
        long date = 0;

        try {
            if (!TextUtils.isEmpty(sDate))
                date = DateFormat.getLongDateFormat(this).parse(sDate).getTime();
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        final ContentValues values = new ContentValues();
        values.put("date", date);

        // An empty field stores DEFAULT_VALUE; non-empty text that parse cannot read also becomes
        // -1.
        if (!TextUtils.isEmpty(sLiter))
            values.put("liter", parse(sLiter));
        else
            values.put("liter", DEFAULT_VALUE);
        if (!TextUtils.isEmpty(sPriceLiter))
            values.put("price_liter", parse(sPriceLiter));
        else
            values.put("price_liter", DEFAULT_VALUE);
        if (!TextUtils.isEmpty(sTotalPrice))
            values.put("total_price", parse(sTotalPrice));
        else
            values.put("total_price", DEFAULT_VALUE);
        if (!TextUtils.isEmpty(sMileage))
            values.put("mileage", Integer.parseInt(sMileage));
        else
            values.put("mileage", DEFAULT_VALUE);
        // A missing photo is stored as an empty string, which fillFieldsWithDatabase reads as no
        // image.
        if (!TextUtils.isEmpty(mImagePath))
            values.put("image_path", mImagePath);
        else {
            values.put("image_path", "");
        }

        // New entries are inserted; entries opened by row id are updated in place.
        if (!isRefuelFromDataBase) {
            save(values);
        } else {
            update(values);
        }
    }

    /**
     * Returns -1 for text that Double.parseDouble rejects, such as "1.5.0", matching the
     * empty-field sentinel.
     */
    private static double parse(final String value) {
        try {
            return Double.parseDouble(value);
        } catch (final NumberFormatException e) {
            return DEFAULT_VALUE;
        }
    }

    /**
     * Updates only the row whose _id equals mRefuelId, writing every column in values.
     */
    private void update(final ContentValues values) {

        ContentResolver contentResolver = getContentResolver();
        Log.v(LogbookConstants.TAG, "Inserting: " + values.toString());
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(mRefuelId)};
        contentResolver.update(LogbookProvider.REFUELS_URI, values, selection, selectionArgs);

    }

    /**
     * Inserts values as a new row at REFUELS_URI.
     */
    private void save(final ContentValues values) {

        ContentResolver contentResolver = getContentResolver();
        Log.v(LogbookConstants.TAG, "Inserting: " + values.toString());
        contentResolver.insert(LogbookProvider.REFUELS_URI, values);
    }

    /**
     * True if any of liters, price per liter or total price is non-empty, or if mFileName is above
     * 0 after a photo was started. Mileage and date never count, so a form with only those filled
     * is not saved.
     */
    private boolean checkEditFields() {

        return (!(TextUtils.isEmpty(mRefuelLiterEditText.getText().toString()) && TextUtils.isEmpty(mRefuelPricLiterEditText
                .getText().toString()) && TextUtils.isEmpty(mRefuelTotalPriceEditText.getText().toString())))
                || mFileName > 0;
    }


    /**
     * Selects the row with _id equal to mRefuelId, with all columns.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String selection = "_id= ?";
        String[] selectionArgs = {String.valueOf(mRefuelId)};
        return new CursorLoader(this, LogbookProvider.REFUELS_URI, null, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Only the first row is read; an empty cursor leaves the defaults from onCreate in place.
        if (data.moveToFirst()) {
            int mileageColumn = data.getColumnIndex("mileage");
            int dateColumn = data.getColumnIndex("date");
            int literColumn = data.getColumnIndex("liter");
            int priceLiterColumn = data.getColumnIndex("price_liter");
            int totalPriceColumn = data.getColumnIndex("total_price");
            int imageColumn = data.getColumnIndex("image_path");

            mMileage = data.getInt(mileageColumn);
            long date = data.getLong(dateColumn);
            double liter = data.getDouble(literColumn);
            double priceLiter = data.getDouble(priceLiterColumn);
            double totalPrice = data.getDouble(totalPriceColumn);
            // mImagePath is replaced by the stored path, so a later save keeps the same photo
            // unless a new one is taken.
            mImagePath = data.getString(imageColumn);

            fillFieldsWithDatabase(mMileage, date, liter, priceLiter, totalPrice, mImagePath);
        }

    }

    /**
     * Reverses the storage rules of updateData: -1 becomes an empty field, the stored date is
     * shown in the long date format, and an empty image path brings back the placeholder icon and
     * background.
     */
    private void fillFieldsWithDatabase(final int mileage, final long date, final double liter, final double priceLiter, final double totalPrice, final String imagePath) {

        if (liter > -1) {
            mRefuelLiterEditText.setText(String.valueOf(liter));
        } else {
            mRefuelLiterEditText.setText("");
        }

        if (priceLiter > -1) {

            mRefuelPricLiterEditText.setText(String.valueOf(priceLiter));
        } else {
            mRefuelPricLiterEditText.setText("");
        }

        if (totalPrice > -1) {
            mRefuelTotalPriceEditText.setText(String.valueOf(totalPrice));
        } else {
            mRefuelTotalPriceEditText.setText("");
        }

        if (mileage > -1) {
            mRefuelMileageEditText.setText(String.valueOf(mileage));
        } else {
            mRefuelMileageEditText.setText("");
        }

        String dateString = getDateString(date);
        mRefuleDateEditText.setText(dateString);

        if (!TextUtils.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);
            mRefuelImage.setVisibility(View.VISIBLE);
            Picasso.with(this).load(imageFile).fit().centerCrop().into(mRefuelImage);
            mRefuelImageBackgroundLayout.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);

        } else {
            mRefuelImage.setVisibility(View.GONE);
            mRefuelImageBackgroundLayout.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.VISIBLE);
            mRefuelImageBackgroundLayout.setBackgroundResource(R.drawable.tank_screen_bg);
            mImageView.setImageDrawable(getResources().getDrawable(R.drawable.tank_foto_icon));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Formats epoch milliseconds with the device's long date format, the same format that
     * showDateDialog and updateData parse back.
     */
    private String getDateString(final long milliSeconds) {
        java.text.DateFormat formatter = DateFormat.getLongDateFormat(this);
        // Convert the date and time value in milliseconds to a date.
        Date date = new Date(milliSeconds);
        return formatter.format(date);
    }

}
