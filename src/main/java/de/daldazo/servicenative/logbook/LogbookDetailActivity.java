/*
 * Shows one logbook trip passed in as JSON and lets the user correct its start or goal address and
 * mileage. onCreate parses the trip and fills the labels, and a cursor loader sums the liters of
 * refuels whose mileage lies within the trip. A click on an address or mileage label sets one of
 * four flags and opens an overlay. The overlay's save button leads to saveAddress or saveMileage,
 * which read that flag, write the change to the tracks table and call hideOverlay, which clears
 * all the flags. Back closes an open overlay without saving.
 */
package de.daldazo.servicenative.logbook;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.ExtLocationFragment;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceTextView;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.cynelin.widgets.numberpicker.NumberPicker;

import org.json.JSONObject;

/**
 * Acts as the loader callback for the refuel sum, as the click listener for both overlay save
 * buttons and as the address listener of the location fragment.
 */
public class LogbookDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        ExtLocationFragment.OnAddressChangeListener {

    /**
     * These are intent extra keys: the trip as a JSON string, and the lower and upper bounds
     * handed to the mileage pickers.
     */
    public static final String KEY_TRIP_EDIT = "logbook.TRIP_EDIT";
    public static final String KEY_MINIMUM_KM = "logbook.MINIMUM_KM";
    public static final String KEY_MAXIMUM_KM = "logbook.MAXIMUM_KM";

    /**
     * Row id of the trip, used as the only selection argument of every update; it is -1 when the
     * JSON has no _id.
     */
    private long mId;

    @InjectView(R.id.logbook_detail_start_date)
    TextView mStartDateTextView;

    @InjectView(R.id.logbook_detail_start_time)
    TextView mStartTimeTextView;

    @InjectView(R.id.logbook_detail_start_purpose)
    TextView mStartPurposeTextView;

    @InjectView(R.id.logbook_detail_start_address)
    TextView mStartAddressTextView;

    @InjectView(R.id.logbook_detail_start_mileage)
    TextView mStartMileageTextView;

    @InjectView(R.id.logbook_detail_driven_km)
    TextView mDrivenKmTextView;

    @InjectView(R.id.logbook_detail_current_refuel)
    TextView mRefuelTextView;

    @InjectView(R.id.logbook_detail_goal_address)
    TextView mGoalAddressTextView;

    @InjectView(R.id.logbook_detail_goal_mileage)
    TextView mGoalMileageTextView;

    @InjectView(R.id.logbook_detail_static_map)
    ImageView mStaticMap;

    @InjectView(R.id.logbook_detail_refuel_container)
    LinearLayout mRefuelLayout;

    @InjectView(R.id.logbook_detail_start_framelayout)
    FrameLayout mStartFrameLayout;

    @InjectView(R.id.logbook_detail_current_km_framelayout)
    FrameLayout mCurrentKmFrameLayout;

    @InjectView(R.id.logbook_detail_refuel_framelayout)
    FrameLayout mRefuelFrameLayout;

    @InjectView(R.id.logbook_detail_goal_framelayout)
    FrameLayout mGoalFrameLayout;

    @InjectView(R.id.logbook_detail_start_circle)
    ImageView mLogbookDetailStartCircle;

    private View mOverlay;
    private FrameLayout mContainer;
    private ExtLocationFragment mLocationFragement;
    private TextView mAddressEditText;
    private NumberPicker mNumberPicker;

    /**
     * Kept for reopening the address overlay; saveAddress writes new coordinates and names back
     * into it so that a second edit starts from them.
     */
    private JSONObject mTrip;
    /**
     * Goal mileage is not read from the JSON: it is derived as start plus driven km, and
     * saveMileage keeps the three values consistent.
     */
    private int mStartKm;
    private int mGoalKm;
    private int mDrivenKm;

    private int mMaximumKm;
    private int mMinimumKm;

    /**
     * A click handler sets one of these before an overlay opens; the show and save methods branch
     * on them, and hideOverlay clears all four.
     */
    private boolean mGoalMileageClick = false;
    private boolean mStartMileageClick = false;
    private boolean mStartLocationClick = false;
    private boolean mGoalLocationClick = false;

    /**
     * The order matters: the layout must be set before inject can find the views, and inject must
     * run before updateWithJSON, which writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logbook_detail_layout);

        ButterKnife.inject(this);

        TypefaceUtils.setBook(
                mStartDateTextView,
                mStartTimeTextView,
                mStartPurposeTextView,
                mStartAddressTextView,
                mStartMileageTextView,
                mDrivenKmTextView,
                mRefuelTextView,
                mGoalAddressTextView,
                mGoalMileageTextView);

        mTrip = JSONObjectHelper.create(getIntent().getStringExtra(KEY_TRIP_EDIT));
        // Without these extras the start picker's lower bound is 0 and the goal picker's upper
        // bound is Integer.MAX_VALUE.
        mMinimumKm = getIntent().getIntExtra(KEY_MINIMUM_KM, 0);
        mMaximumKm = getIntent().getIntExtra(KEY_MAXIMUM_KM, Integer.MAX_VALUE);

        updateWithJSON(mTrip);

        mContainer = (FrameLayout) findViewById(R.id.logbook_detail_overlay);
        // The address overlay is inflated once and reused; passing attachToRoot as false leaves it
        // detached until showEditOverlayForAddress adds it.
        mOverlay = LayoutInflater.from(this).inflate(R.layout.logbook_detail_address_layout, mContainer, false);

    }

    /**
     * Reads the trip fields with defaults for missing keys, fills every label and starts the
     * refuel loader.
     */
    private void updateWithJSON(JSONObject json) {
        mId = json.optLong("_id", -1);
        NamedPosition startPosition = new NamedPosition(json.optDouble("start_lat", -1), json.optDouble("start_lng", -1), json.optString("start_name", null));
        mStartKm = json.optInt("start_km");
        NamedPosition goalPosition = new NamedPosition(json.optDouble("goal_lat", -1), json.optDouble("goal_lng", -1), json.optString("goal_name", null));
        mDrivenKm = json.optInt("driven_km", -1);

        // private_usage defaults to 1, so a trip without that key is treated as private and gets
        // the orange backgrounds.
        int privateUsageInt = json.optInt("private_usage", 1);
        boolean privateUsage;
        if (privateUsageInt > 0) {
            privateUsage = true;
        } else {
            privateUsage = false;
        }
        String purpose = json.optString("purpose", null);

        // Example: start_km 1200 and driven_km 35 give a goal of 1235; a missing driven_km counts
        // as -1, which gives 1199.
        mGoalKm = mStartKm + mDrivenKm;

        int numRefuels = json.optInt("num_refuels");

        if (privateUsage) {
            mStartFrameLayout.setBackgroundResource(R.drawable.background_orange);
            mCurrentKmFrameLayout.setBackgroundResource(R.drawable.background_orange);
            mRefuelFrameLayout.setBackgroundResource(R.drawable.background_orange);
            mGoalFrameLayout.setBackgroundResource(R.drawable.background_orange);

            mLogbookDetailStartCircle.setImageDrawable(getResources().getDrawable(R.drawable.logbook_circle_orange));
        }

        int julianDay = json.optInt("julian_day");
        // A julian_day of 0 or less, which includes a missing key, leaves the date label
        // untouched.
        if (julianDay > 0) {
            mStartDateTextView.setText(LogbookUtils.formatDate(julianDay));
        }

        long timeInMillis = json.optLong("start_time");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date(timeInMillis);
        // A missing start time hides the label with INVISIBLE and keeps its space, whereas an
        // empty purpose uses GONE and frees the space.
        if (timeInMillis > 0) {
            mStartTimeTextView.setText(sdf.format(currentTime));
        } else {
            mStartTimeTextView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(purpose)) {
            mStartPurposeTextView.setText(purpose);
        } else {
            mStartPurposeTextView.setVisibility(View.GONE);
        }

        // Update start position labels
        mStartAddressTextView.setText(startPosition.getName());
        mStartMileageTextView.setText(mStartKm + " km");

        // Update driven km
        mDrivenKmTextView.setText(mDrivenKm + " km");

        // Must come after mStartKm and mGoalKm are assigned, because onCreateLoader builds its
        // mileage range from them.
        getLoaderManager().initLoader(0, null, this);

        // Update goal position labels
        mGoalAddressTextView.setText(goalPosition.getName());
        mGoalMileageTextView.setText(mGoalKm + " km");

        // The thumbnail always shows the goal position, never the start.
        Picasso.with(this)
                .load(getGoogleMapThumbnail(goalPosition.getLatitude(), goalPosition.getLongitude()))
                .into(mStaticMap);
    }


    /**
     * Builds a static map URL centred on the point, with a red marker placed at the same point;
     * %7C is the URL-encoded '|' between the marker style and the position. Example: (52.5, 13.4)
     * puts 52.5,13.4 in both center and markers.
     */
    public static String getGoogleMapThumbnail(double lati, double longi) {
        return "http://maps.google.com/maps/api/staticmap?center=" + lati + "," + longi +
                "&zoom=16&size=600x280&markers=color:red%7C" + lati + "," + longi + "&sensor=false";
    }

    @OnClick(R.id.logbook_detail_start_address)
    public void onStartAddressLayoutClick() {
        mStartLocationClick = true;
        showEditOverlayForAddress();
    }

    @OnClick(R.id.logbook_detail_start_mileage)
    public void onStartMileageClick() {
        mStartMileageClick = true;
        showEditOverlayForMileage(mStartKm);
    }

    @OnClick(R.id.logbook_detail_goal_address)
    public void onGoalAddressLayoutClick() {
        mGoalLocationClick = true;
        showEditOverlayForAddress();

    }

    @OnClick(R.id.logbook_detail_goal_mileage)
    public void onGoalMileageClick() {
        mGoalMileageClick = true;
        showEditOverlayForMileage(mGoalKm);
    }

    /**
     * removeAllViews detaches the reused overlay first, because adding a view that still has a
     * parent throws. The save button and the location fragment are hooked to this activity on
     * every call, and the fragment's map is centred at zoom 16 on the coordinates stored in mTrip.
     */
    private void showEditOverlayForAddress() {
        mContainer.removeAllViews();
        mContainer.addView(mOverlay);
        mContainer.setVisibility(View.VISIBLE);

        mAddressEditText = (TextView) mOverlay.findViewById(R.id.logbook_detail_address_edit);
        TypefaceUtils.setBook(mAddressEditText);

        TypefaceTextView saveButton = (TypefaceTextView) mOverlay.findViewById(R.id.logbook_wizard_save_address_btn);
        saveButton.setOnClickListener(this);

        mLocationFragement = (ExtLocationFragment) getFragmentManager().findFragmentById(R.id.myLocationFragment);
        mLocationFragement.setOnAddressChangeListener(this);

        NamedPosition startPosition;
        NamedPosition goalPosition;

        // The two branches differ only in the heading and in whether the start or the goal
        // coordinates and name are loaded; missing coordinates default to -1.
        if (mStartLocationClick) {
            TextView textView = (TextView) mOverlay.findViewById(R.id.logbook_overlay_purpose_text);
            textView.setText(getString(R.string.logbook_common_label_origin));
            startPosition = new NamedPosition(mTrip.optDouble("start_lat", -1), mTrip.optDouble("start_lng", -1), mTrip.optString("start_name", null));
            mLocationFragement.setMapCenter(new LatLng(startPosition.getLatitude(), startPosition.getLongitude()), 16);
            mAddressEditText.setText(startPosition.getName());
        }

        if (mGoalLocationClick) {
            TextView textView = (TextView) mOverlay.findViewById(R.id.logbook_overlay_purpose_text);
            textView.setText(getString(R.string.logbook_common_label_destination));
            goalPosition = new NamedPosition(mTrip.optDouble("goal_lat", -1), mTrip.optDouble("goal_lng", -1), mTrip.optString("goal_name", null));
            mLocationFragement.setMapCenter(new LatLng(goalPosition.getLatitude(), goalPosition.getLongitude()), 16);
            mAddressEditText.setText(goalPosition.getName());
        }
    }

    /**
     * Unlike the address overlay, the mileage overlay is inflated anew on every call, so
     * mNumberPicker always refers to the picker currently shown.
     */
    private void showEditOverlayForMileage(int km) {
        mContainer.removeAllViews();

        View overlay = LayoutInflater.from(this).inflate(R.layout.logbook_detail_mileage_layout, mContainer, false);
        mContainer.addView(overlay);
        mContainer.setVisibility(View.VISIBLE);

        TypefaceTextView saveButton = (TypefaceTextView) overlay.findViewById(R.id.logbook_detail_mileage_save_btn);
        saveButton.setOnClickListener(this);

        mNumberPicker = (NumberPicker) overlay.findViewById(R.id.logbook_wheel);
        mNumberPicker.setTypeface(TypefaceUtils.getBook(this));
        mNumberPicker.setNumberOfDigits(LogbookConstants.MAX_MILEAGE_DIGITS);
        mNumberPicker.setTextSize(30);
        mNumberPicker.setTextColor(Color.WHITE);
        mNumberPicker.setBackgroundColor(Color.TRANSPARENT);


        // The start picker gets mMinimumKm and the current goal alongside its value, and the goal
        // picker gets the current start and mMaximumKm, so each edit is paired with the opposite
        // end of the trip.
        if (mStartMileageClick) {
            mNumberPicker.setValues(km, mMinimumKm, mGoalKm);
            TextView textView = (TextView) overlay.findViewById(R.id.logbook_overlay_purpose_text);
            textView.setText(getString(R.string.logbook_common_label_mileage_origin));
        }

        if (mGoalMileageClick) {
            mNumberPicker.setValues(km, mStartKm, mMaximumKm);
            TextView textView = (TextView) overlay.findViewById(R.id.logbook_overlay_purpose_text);
            textView.setText(getString(R.string.logbook_common_label_mileage_destination));
        }
    }

    /**
     * Selects refuels with mileage above the start and up to and including the goal. With start
     * 1200 and goal 1235, a refuel at 1200 is left out and one at 1235 is counted. The bounds are
     * passed as selection arguments rather than joined into the string.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String selection;
        String[] selectionArgs = new String[2];

        selection = "mileage > ? AND mileage <= ? ";
        selectionArgs[0] = String.valueOf(mStartKm);
        selectionArgs[1] = String.valueOf(mGoalKm);

        return new CursorLoader(this, LogbookProvider.REFUELS_URI, null, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // A null or empty cursor hides the whole refuel row instead of showing 0 liters.
        if (cursor != null && cursor.getCount() != 0) {
            int colLiter = cursor.getColumnIndex("liter");

            double totalLiter = 0.0;

            // Rewinds before the loop so the sum starts from the first row, whatever position the
            // cursor was left at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                double liter = cursor.getDouble(colLiter);
                totalLiter += liter;
            }
            mRefuelLayout.setVisibility(View.VISIBLE);
            mRefuelTextView.setText(getString(R.string.logbook_common_unit_liter_s, totalLiter));
        } else {
            mRefuelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Both save buttons share this listener, so the view id decides which save runs; other ids are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logbook_wizard_save_address_btn:
                saveAddress();
                break;
            case R.id.logbook_detail_mileage_save_btn:
                saveMileage();
                break;
        }

    }

    /**
     * Does nothing while mLocationFragement is unset, which holds until the address overlay has
     * been shown once. Coordinates go to the database through LogbookUtils.writeE6FromDouble but
     * into mTrip as plain doubles, because showEditOverlayForAddress reads mTrip with optDouble.
     */
    private void saveAddress() {
        if (mLocationFragement != null) {
            LatLng location = mLocationFragement.getLocation();
            Address address = mLocationFragement.getAddress();
            ContentValues values = new ContentValues();
            if (mStartLocationClick) {
                values.put("start_lat", LogbookUtils.writeE6FromDouble(location.latitude));
                values.put("start_lng", LogbookUtils.writeE6FromDouble(location.longitude));
                values.put("start_name", LogbookUtils.formatAddress(address));
                mStartAddressTextView.setText(LogbookUtils.formatAddress(address));
                JSONObjectHelper.put(mTrip, "start_lat", location.latitude);
                JSONObjectHelper.put(mTrip, "start_lng", location.longitude);
                JSONObjectHelper.put(mTrip, "start_name", LogbookUtils.formatAddress(address));
            }
            if (mGoalLocationClick) {
                values.put("goal_lat", LogbookUtils.writeE6FromDouble(location.latitude));
                values.put("goal_lng", LogbookUtils.writeE6FromDouble(location.longitude));
                values.put("goal_name", LogbookUtils.formatAddress(address));
                mGoalAddressTextView.setText(LogbookUtils.formatAddress(address));
                JSONObjectHelper.put(mTrip, "goal_lat", location.latitude);
                JSONObjectHelper.put(mTrip, "goal_lng", location.longitude);
                JSONObjectHelper.put(mTrip, "goal_name", LogbookUtils.formatAddress(address));

                // Only a goal change refreshes the static map, matching updateWithJSON, which
                // draws the goal.
                Picasso.with(this)
                        .load(getGoogleMapThumbnail(location.latitude, location.longitude))
                        .into(mStaticMap);
            }
            ContentResolver resolver = getContentResolver();
            Log.v(LogbookConstants.TAG, "Update: " + values.toString());
            String where = "_id = ? ";
            String[] args = new String[1];
            args[0] = String.valueOf(mId);

            // The refuel loader is not restarted here, because an address change leaves the
            // mileage range unchanged.
            resolver.update(LogbookProvider.TRACKS_URI, values, where, args);

            hideOverlay();
        }
    }

    /**
     * Example of a start edit: with goal 1235 and a new start of 1210, driven km becomes 25, and
     * both start_km and driven_km are written. For a goal edit with start 1200 and a new goal of
     * 1250, only driven_km = 50 is written, since the goal is always derived from start plus
     * driven.
     */
    private void saveMileage() {
        ContentValues values = new ContentValues();
        int km = mNumberPicker.getValue();

        if (mStartMileageClick) {
            mStartKm = km;
            mDrivenKm = mGoalKm - km;
            values.put("start_km", mStartKm);
            values.put("driven_km", mDrivenKm);
            mStartMileageTextView.setText(km + " km");
        }
        if (mGoalMileageClick) {
            mGoalKm = km;
            mDrivenKm = km - mStartKm;
            values.put("driven_km", mDrivenKm);
            mGoalMileageTextView.setText(km + " km");
        }

        Log.v(LogbookConstants.TAG, "Update: " + values.toString());

        ContentResolver resolver = getContentResolver();
        String where = "_id = ? ";
        String[] args = new String[1];
        args[0] = String.valueOf(mId);

        resolver.update(LogbookProvider.TRACKS_URI, values, where, args);
        // The driven label is updated in both cases, while each branch updates only its own
        // mileage label.
        mDrivenKmTextView.setText(mDrivenKm + " km");
        hideOverlay();
        // Restarting reruns onCreateLoader with the new start and goal, so the refuel sum follows
        // the changed range.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Closes whichever overlay is shown and clears all four flags, so the next click chooses the
     * mode afresh; onBackPressed also calls this, in which case nothing is saved.
     */
    private void hideOverlay() {
        InputMethodManager imm = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
        // The address field only exists once the address overlay has been shown
        if (mAddressEditText != null) {
            imm.hideSoftInputFromWindow(mAddressEditText.getWindowToken(), 0);
        }
        mContainer.setVisibility(View.GONE);
        mGoalLocationClick = false;
        mStartLocationClick = false;
        mStartMileageClick = false;
        mGoalMileageClick = false;
    }

    @Override
    public void onBackPressed() {
        // An open overlay takes the back press first; the activity closes only when no overlay is
        // visible.
        if (mContainer.getVisibility() == View.VISIBLE) {
            hideOverlay();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fills the address field with the formatted address that the location fragment reports;
     * saveAddress reads the address from the fragment again rather than from this field.
     */
    @Override
    public void onAddressChange(Address address) {
        String addressText = LogbookUtils.formatAddress(address);
        mAddressEditText.setText(addressText);
    }
}
