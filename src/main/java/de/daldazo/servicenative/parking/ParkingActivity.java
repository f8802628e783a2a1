/*
 * Lets the user store the car's map position together with a photo, notes and a countdown timer,
 * all kept in a private SharedPreferences file. onCreate reads the saved position, photo paths and
 * notes back into the views. Memorize and forget write or remove the position, then redraw the map
 * and relabel the buttons. While the activity is resumed it listens for changes to the timer key
 * and refreshes the remaining-time text once per interval through a Handler. When scrolling
 * starts, the live map is swapped for a bitmap snapshot, and the swap is undone when scrolling
 * ends.
 */
package de.daldazo.servicenative.parking;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.ExtLocationFragment;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.photo.BlurPhotoView;
import de.daldazo.servicenative.photo.LifecycleHelper;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.Utils;

/**
 * Screen to memorize the parking location, together with a photo, notes and a parking timer.
 */
public class ParkingActivity extends BaseActivity
        implements BlurPhotoView.OnBlurPhotoListener, SharedPreferences.OnSharedPreferenceChangeListener,
        SnapshotScrollView.OnScrollTouchListener, GoogleMap.SnapshotReadyCallback, OnMapReadyCallback {

    /**
     * Base path given to the photo view for its image files.
     */
    public static final String PATH_PARKING_PHOTO = Constants.PATH_BASE + "PersonalPhoto";

    /**
     * Keys in the shared preference file. The three photo keys hold file paths reported by the
     * photo view. The two coordinate keys hold the car position as floats and are present only
     * while a position is memorized.
     */
    private static final String SP_KEY_PARKING_IMAGE = "parking_image";
    private static final String SP_KEY_PARKING_BLUR = "parking_blur";
    private static final String SP_KEY_PARKING_BIG = "parking_big";
    private static final String SP_KEY_PARKING_NOTES = "parking_notes";
    private static final String SP_KEY_LATITUDE = "parking.LATITUDE";
    private static final String SP_KEY_LONGITUDE = "parking.LONGITUDE";

    @InjectView(R.id.memorizeForgetButton)
    Button mBtnMemorizeForget;
    @InjectView(R.id.parkingTimerButton)
    Button mBtnTimer;
    @InjectView(R.id.parkindTimerText)
    TextView mTimerText;
    @InjectView(R.id.routeButton)
    Button mBtnRoute;
    @InjectView(R.id.editButton)
    Button photoEditButton;
    @InjectView(R.id.parking_photo)
    BlurPhotoView mPhotoView;
    @InjectView(R.id.notes)
    EditText mNotesView;
    @InjectView(R.id.parkingTimerLayout)
    LinearLayout mTimerLayout;
    @InjectView(R.id.parkingLayout)
    RelativeLayout mRelativeLayout;
    @InjectView(R.id.photolayout)
    RelativeLayout mPhotoLayout;
    @InjectView(R.id.scrollparking)
    SnapshotScrollView mSnapshotScrollView;
    @InjectView(R.id.myLocationView)
    ImageView mMapImage;

    private LifecycleHelper mHelper;
    private SharedPreferences mPrefs;
    private LatLng mCarLocation;
    private ExtLocationFragment mLocationFragment;
    private ViewTreeObserver viewTreeObserver;

    /**
     * Every message uses what = 0, so removeMessages(0) clears any pending refresh.
     */
    private Handler mTimerUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTimerField(); // reschedules itself every minute while the timer runs
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parking_memorize);
        // The injection must come before any use of the bound fields below; otherwise they are
        // still null.
        ButterKnife.inject(this);

        mActionBar.setTitle(R.string.parking_title);

        mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
        // Both coordinates are required. A stored position rebuilds mCarLocation from its float
        // values, and without one it stays null, meaning no car is memorized.
        if (mPrefs.contains(SP_KEY_LATITUDE) && mPrefs.contains(SP_KEY_LONGITUDE)) {
            mCarLocation = new LatLng(mPrefs.getFloat(SP_KEY_LATITUDE, 0), mPrefs.getFloat(SP_KEY_LONGITUDE, 0));
        }

        mSnapshotScrollView.setOnScrollTouchListener(this);

        // The map fragment is declared in the layout. onMapReady later calls updateMapFragment, so
        // markers are drawn only once the map exists.
        mLocationFragment = (ExtLocationFragment) getFragmentManager().findFragmentById(R.id.myLocationFragment);
        mLocationFragment.setPopupTitle(R.string.parking_map_popup_title);
        mLocationFragment.setOnMapReadyListener(this);

        mHelper = new LifecycleHelper();
        mPhotoView.setOnBlurPhotoListener(this);
        mPhotoView.setBasePath(PATH_PARKING_PHOTO);
        // Registration under 0 lets onActivityResult pass camera results through mHelper to this
        // photo view.
        mHelper.registerView(0, mPhotoView);

        TypefaceUtils.setSemibold(photoEditButton, mBtnMemorizeForget, mBtnTimer, mBtnRoute);
        TypefaceUtils.setBook(mNotesView, mTimerText);

        // Missing photo keys pass null paths to the photo view, and missing notes show as empty
        // text.
        loadPhotos();
        loadNotes();
    }

    private void loadNotes() {
        mNotesView.setText(mPrefs.getString(SP_KEY_PARKING_NOTES, ""));
    }

    private void loadPhotos() {
        String thumb = mPrefs.getString(SP_KEY_PARKING_IMAGE, null);
        String blur = mPrefs.getString(SP_KEY_PARKING_BLUR, null);
        String big = mPrefs.getString(SP_KEY_PARKING_BIG, null);
        mPhotoView.setThumbnailPath(thumb);
        mPhotoView.setBlurPath(blur);
        mPhotoView.setBigImagePath(big);
    }

    /**
     * Redraws the map from mCarLocation. If the map is not available yet, it only logs, and
     * onMapReady calls it again later.
     */
    private void updateMapFragment() {
        if (mLocationFragment.getMap() == null) {
            Log.e("Parking", "Error: mLocationFragment.getMap()==null");
        } else {
            // Clearing first means memorize and forget each leave at most one marker on the map.
            mLocationFragment.getMap().clear();
            if (mCarLocation != null) {
                mBtnRoute.setVisibility(View.VISIBLE);
                mLocationFragment.getMap().addMarker(new MarkerOptions()
                        .position(mCarLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation))
                        .title(getString(R.string.parking_map_popup_title))
                        .anchor(0.5f, 0.5f));
                // With a car marker shown, the fragment's own popup is switched off; it is
                // switched back on when no car is stored.
                mLocationFragment.disablePopup();
            } else {
                mBtnRoute.setVisibility(View.GONE);
                mLocationFragment.enablePopup();
            }
            zoomToContent();
        }
    }

    /**
     * The route button is offered only while a car position exists, so onRouteButtonClick always
     * finds a non-null mCarLocation. The single memorize/forget button switches its label with the
     * same condition.
     */
    private void updateMapButtons() {
        if (mCarLocation != null) {
            mBtnRoute.setVisibility(View.VISIBLE);
            mBtnMemorizeForget.setText(getString(R.string.parking_button_forget_location));
        } else {
            mBtnRoute.setVisibility(View.GONE);
            mBtnMemorizeForget.setText(getString(R.string.parking_button_remember_location));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer dialogs change the timer key. This listener lets the text follow those
        // changes, and it is active only between onResume and onPause.
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        updateMapButtons();
        // Restarts the per-interval refresh that onPause stopped.
        updateTimerField();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops pending timer refreshes so no updates run while the activity is not visible.
        mTimerUpdateHandler.removeMessages(0);
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);

        // save the note text
        String note = mNotesView.getText().toString();
        // Notes are persisted only here, so text typed before the activity pauses is kept,
        // including the empty text left by onForget.
        mPrefs.edit().putString(SP_KEY_PARKING_NOTES, note).apply();
    }

    @OnClick({R.id.editButton, R.id.memorizeForgetButton, R.id.parkingTimerButton, R.id.routeButton})
    public void OnClick(View v) {
        // Clicks on all four buttons arrive here through the view injector and are routed by the
        // clicked view's id.
        switch (v.getId()) {
            case R.id.editButton:
                onPhotoEditButtonClick();
                break;
            case R.id.memorizeForgetButton:
                onMemorizeForgetButtonClick();
                break;
            case R.id.parkingTimerButton:
                onTimerButtonClick();
                break;
            case R.id.routeButton:
                onRouteButtonClick();
                break;
        }
    }

    private void onRouteButtonClick() {
        Utils.startFailSafeNavigation(this, mCarLocation.latitude, mCarLocation.longitude, true);
    }

    private void onPhotoEditButtonClick() {
        mPhotoView.startTakePicture();
    }

    /**
     * Fits the camera to what is known. With both the car and the device location, bounds include
     * both points. With only one of them, the map centers on that point at zoom 18. With neither,
     * the camera is left unchanged.
     */
    private void zoomToContent() {
        Location location = mLocationFragment.getMyLocation();
        if (mCarLocation != null && location != null) {
            LatLngBounds.Builder bounds = LatLngBounds.builder();
            bounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
            bounds.include(mCarLocation);
            mLocationFragment.setMapBounds(bounds.build());
        } else if (mCarLocation != null) {
            mLocationFragment.setMapCenter(mCarLocation, 18);
        } else if (location != null) {
            mLocationFragment.setMapCenter(new LatLng(location.getLatitude(), location.getLongitude()),
                    18);
        }
    }

    /**
     * The button's meaning follows mCarLocation, matching the label set in updateMapButtons.
     */
    private void onMemorizeForgetButtonClick() {
        if (mCarLocation != null) {
            onForgetClick();
        } else {
            onMemorize();
        }
    }

    private void onMemorize() {
        // Without a current location from the fragment, the click does nothing and no position is
        // stored.
        if (mLocationFragment != null && mLocationFragment.getLocation() != null) {
            mCarLocation = mLocationFragment.getLocation();

            SharedPreferences.Editor edit = mPrefs.edit();
            // Coordinates are narrowed to float because SharedPreferences has no double setter,
            // and onCreate reads them back with getFloat.
            edit.putFloat(SP_KEY_LATITUDE, (float) mCarLocation.latitude);
            edit.putFloat(SP_KEY_LONGITUDE, (float) mCarLocation.longitude);
            edit.apply();
            // Tells the Android backup service that app data changed, so the new position can be
            // included in the next backup.
            new BackupManager(this).dataChanged();

            updateMapFragment();
            updateMapButtons();
        }
    }

    /**
     * Asks for confirmation. The checkbox in the inflated dialog view decides whether the photo
     * and notes are also removed when OK is pressed, while Cancel changes nothing.
     */
    private void onForgetClick() {
        // add a dialog with the checkbox
        View v = Utils.getThemedInflater(this).inflate(R.layout.parking_forget_dialog, null);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.parking_dialog_forget_title);
        b.setView(v);
        b.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CheckBox box = (CheckBox) v.findViewById(R.id.parking_checkBox);
                onForget(box.isChecked());
            }
        });
        b.setNegativeButton(R.string.common_cancel, null);
        b.show();
    }

    /**
     * Always removes the position. If removeDetails is true, it also empties the photo view, the
     * notes field and their keys, and all removals are committed in one apply.
     */
    private void onForget(boolean removeDetails) {
        mCarLocation = null;
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.remove(SP_KEY_LATITUDE);
        edit.remove(SP_KEY_LONGITUDE);

        if (removeDetails) {
            mPhotoView.clear();
            mNotesView.setText("");
            edit.remove(SP_KEY_PARKING_NOTES);
            edit.remove(SP_KEY_PARKING_IMAGE);
            edit.remove(SP_KEY_PARKING_BLUR);
            edit.remove(SP_KEY_PARKING_BIG);
        }
        edit.apply();

        // disable the layout animation for instant layout change
        mRelativeLayout.getLayoutTransition().disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);


        // After mCarLocation is set to null, the map is cleared, the popup is enabled and the
        // buttons switch back to the remember state.
        updateMapFragment();
        updateMapButtons();
    }

    /**
     * A stored end time later than now means a timer is running, so the cancel dialog opens. A
     * missing key reads as 0, which is always in the past, so the set dialog opens.
     */
    private void onTimerButtonClick() {
        long timerEndMillis = mPrefs.getLong(TimerManager.SP_KEY_PARKING_TIMER_MILLIS, 0);
        if (timerEndMillis > System.currentTimeMillis()) {
            DialogFragment f = (DialogFragment) Fragment.instantiate(this, CancelTimerDialog.class.getName());
            f.show(getFragmentManager(), "");
        } else {
            DialogFragment f = (DialogFragment) Fragment.instantiate(this, SetTimerDialog.class.getName());
            f.show(getFragmentManager(), "");
        }
    }

    /**
     * Shows the time left until the stored end time as hours and minutes. A running timer
     * schedules the next refresh one interval later, so this method keeps calling itself through
     * the Handler.
     */
    private void updateTimerField() {
        long timerEndMillis = mPrefs.getLong(TimerManager.SP_KEY_PARKING_TIMER_MILLIS, 0);
        if (timerEndMillis > System.currentTimeMillis()) {
            // The remaining duration is loaded into a UTC Time as if it were an epoch offset, so
            // %H:%M prints the hours and minutes of that duration with no time zone shift.
            Time t = new Time(Time.TIMEZONE_UTC);
            t.set(timerEndMillis - System.currentTimeMillis() + TimerManager.INTERVAL_MINUTE); // add 1 minute for the remaining seconds
            mTimerText.setText(t.format("%H:%M"));
            if (mTimerText.getVisibility() != View.VISIBLE) {
                mTimerText.setVisibility(View.VISIBLE);
            }
            mBtnTimer.setText(R.string.parking_timer_stop_timer);

            // update text every minute
            mTimerUpdateHandler.removeMessages(0);
            // removeMessages just before this send keeps at most one refresh pending, even when
            // preference changes also call this method.
            mTimerUpdateHandler.sendEmptyMessageDelayed(0, TimerManager.INTERVAL_MINUTE);
        } else {
            // Disappear animations are switched off so the timer text vanishes at once when the
            // timer expires or is canceled.
            mTimerLayout.getLayoutTransition().disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            mTimerLayout.getLayoutTransition().disableTransitionType(LayoutTransition.DISAPPEARING);
            mTimerText.setVisibility(View.GONE);
            mBtnTimer.setText(R.string.parking_timer_set_timer);

            // remove any messages to update the timer (when a timer was set once but got canceled)
            mTimerUpdateHandler.removeMessages(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to mHelper, which holds the photo view registered in onCreate.
        mHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the timer key matters here; the keys this activity writes itself are ignored.
        if (TimerManager.SP_KEY_PARKING_TIMER_MILLIS.equals(key)) {
            updateTimerField();
        }
    }

    @Override
    public void onBlurPhotoFinished(int requestCode, String thumbPath, String blurPath, String bigImagePath) {
        // Stores the three paths reported by the photo view so that loadPhotos restores the same
        // images on the next onCreate.
        mPrefs.edit()
                .putString(SP_KEY_PARKING_IMAGE, thumbPath)
                .putString(SP_KEY_PARKING_BLUR, blurPath)
                .putString(SP_KEY_PARKING_BIG, bigImagePath)
                .apply();
    }

    /**
     * If the map is not ready, no snapshot is requested and the live map stays visible during the
     * scroll.
     */
    @Override
    public void onScrollStart() {
        //If the user starts to scroll the screen, we will hide the map view and show only the image which was previously taken
        if (mLocationFragment.getMap() != null) {
            // Causes a screenshot of the map which is then provided back to OnSnapshotReady
            mLocationFragment.getMap().snapshot(this);
        }
    }

    @Override
    public void onScrollEnd() {
        // set the visibility back when the user stops scrolling
        mMapImage.setVisibility(View.INVISIBLE);
        // Restores the live map hidden by onSnapshotReady.
        mLocationFragment.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        // The static image takes the map's place while the user scrolls; onScrollEnd swaps it
        // back.
        mMapImage.setVisibility(View.VISIBLE);
        mLocationFragment.getView().setVisibility(View.INVISIBLE);
        mMapImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a Flurry timed event for this screen, which onStop ends, so the event spans the
        // visible period.
        FlurryHelper.logEvent(this, R.string.flurry_parking);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_parking);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Draws the first marker and camera position once the map exists; before that point,
        // updateMapFragment only logs.
        updateMapFragment();
    }
}
