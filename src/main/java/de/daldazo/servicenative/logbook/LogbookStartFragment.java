/*
 * Start screen of the logbook showing the active car and its mileage, with buttons to start or
 * stop a trip, record a refuel and open the trip and refuel lists. It binds to LogbookService in
 * onCreate and listens for its notify broadcast while started; every broadcast, service connection
 * and loader result calls updateUI, which picks the tracking or default layout from the service's
 * isTracking. Three loaders report whether any refuel or trip rows exist and load the car row
 * named by the ACTIVE_CAR_ID argument. Start and stop clicks go to a listener set by the host; the
 * shown mileage comes from the START_KM argument or, while tracking, from the service's tracking
 * data.
 */
package de.daldazo.servicenative.logbook;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.LogbookService;
import de.daldazo.servicenative.mycar.MyCarEditActivity;
import de.daldazo.servicenative.photo.BlurPhotoView;

import org.json.JSONObject;

/**
 * The fragment is itself the ServiceConnection passed to bindService and unbindService.
 */
public class LogbookStartFragment extends Fragment implements LogbookConstants, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, ServiceConnection {
    private IntentFilter mIntentFilter;
    private LinearLayout mLogbookInformationLayout;
    private Button mStartTripButton;
    private Button mRefuelButton;
    private Button mStopTripButton;
    /**
     * Last known odometer reading, handed to the refuel screen; set from START_KM, updateStartKm
     * or the tracking data.
     */
    private int mMileage;
    private TextView mMileageTextView;
    private TextView mCurrentDisatnceTextView;
    private TextView mModelTextView;
    private TextView mPlateTextView;
    private String mImageUri;
    private String mBigImageUri;
    private String mBlurImageUri;
    private BlurPhotoView mBlurPhotoView;
    private OnButtonClickListener mListener;
    /**
     * Null until onServiceConnected and after onServiceDisconnected; updateUI does nothing while
     * it is null.
     */
    private LogbookService.Binder mServiceLogbook;
    /**
     * Result of bindService; onDestroy unbinds only when it is true.
     */
    private boolean mBound;
    private Button mLogbookListButton;
    private Button mLogbookRefuelListButton;
    private LinearLayout mListLayout;
    /**
     * True when the matching loader returned at least one row; they decide the list buttons in the
     * default layout.
     */
    private boolean hasLogbookList;
    private boolean hasRefuelList;

    /**
     * Argument keys the host supplies: START_KM as an int and ACTIVE_CAR_ID as a long. A missing
     * START_KM reads as 0.
     */
    public final static String START_KM = "startKm";
    public final static String ACTIVE_CAR_ID = "activeCarId";

    /**
     * Host callback for the trip buttons; the fragment does not start or stop tracking itself.
     */
    public interface OnButtonClickListener {
        /**
         * Called when the start button is clicked
         */
        public void onStartClick();
        /**
         * Called when the stop button is clicked
         */
        public void onStopClick();
    }


    /**
     * Holds a single listener, so a later call replaces the earlier one; without one, start and
     * stop clicks do nothing.
     */
    public void addOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }


    /**
     * Refreshes the layout whenever the service broadcasts ACTION_NOTIFY; registered only between
     * onStart and onStop.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();

        }
    };

    /**
     * Loader ids; onLoadFinished switches on them.
     */
    private final static int REFUEL_LIST   = 0;
    private final static int LOGBOOK_LIST = 1;
    private final static int ACTIVE_CAR = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The car loader gets the fragment arguments as args, so onCreateLoader can read
        // ACTIVE_CAR_ID from them.
        getLoaderManager().initLoader(ACTIVE_CAR, getArguments(), this);
        getLoaderManager().initLoader(REFUEL_LIST, null, this);
        getLoaderManager().initLoader(LOGBOOK_LIST, null, this);
        Intent serviceIntent = new Intent(getActivity(), LogbookService.class);
        // Binding is asynchronous: the binder arrives later in onServiceConnected, so updateUI has
        // no service until then.
        mBound = getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);

        mIntentFilter = new IntentFilter(LogbookService.ACTION_NOTIFY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.logbook_fragment, container,
                false);

        mBlurPhotoView = (BlurPhotoView) view.findViewById(R.id.logbook_photo);
        // Hides the thumbnail while no image URIs are known; fillView shows it once both are set.
        if(mImageUri == null && mBigImageUri == null) {
            mBlurPhotoView.getThumbnail().setVisibility(View.GONE);
            mBlurPhotoView.getThumbnail().setOnClickListener(null);
        }

        mStartTripButton = (Button) view.findViewById(R.id.logbook_start_trip_btn);
        mStartTripButton.setOnClickListener(this);

        mRefuelButton = (Button) view.findViewById(R.id.logbook_refuel_btn);
        mRefuelButton.setOnClickListener(this);

        mStopTripButton = (Button) view.findViewById(R.id.logbook_stop_trip_btn);
        mStopTripButton.setOnClickListener(this);

        mLogbookListButton = (Button) view.findViewById(R.id.logbook_list_btn);
        mLogbookListButton.setOnClickListener(this);

        mLogbookRefuelListButton = (Button) view.findViewById(R.id.logbook_refuel_list_btn);
        mLogbookRefuelListButton.setOnClickListener(this);

        mModelTextView = (TextView) view.findViewById(R.id.logbook_model_name);
        mPlateTextView = (TextView) view.findViewById(R.id.logbook_plate_name);
        mMileageTextView = (TextView) view.findViewById(R.id.logbook_mileage);

        mLogbookInformationLayout= (LinearLayout) view.findViewById(R.id.logbook_trip_information);

        mListLayout = (LinearLayout) view.findViewById(R.id.logbook_all_list);

        mCurrentDisatnceTextView = (TextView) view.findViewById(R.id.logbook_current_distance);

        ImageView img = (ImageView) view.findViewById(R.id.logbook_trip_animation_image);
        img.setBackgroundResource(R.drawable.logbook_animation);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) img.getBackground();
        frameAnimation.start();

        TextView nameDistanceTextView = (TextView) view.findViewById(R.id.logbook_name_distance);

        TypefaceUtils.setSemibold(mStartTripButton, mStopTripButton, mRefuelButton, mLogbookListButton, mLogbookRefuelListButton);
        TypefaceUtils.setBook(mModelTextView, mPlateTextView, mMileageTextView, nameDistanceTextView, mCurrentDisatnceTextView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here rather than in onCreate because updateStartKm writes into mMileageTextView,
        // which exists only after inflation.
        mMileage = getArguments().getInt(START_KM);
        updateStartKm(mMileage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBound) {
            getActivity().unbindService(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the car, refuel and trip queries, so returning from the list or
        // refuel screens updates the header and list buttons.
        getActivity().getLoaderManager().restartLoader(ACTIVE_CAR, getArguments(), this);
        getActivity().getLoaderManager().restartLoader(REFUEL_LIST, null, this);
        getActivity().getLoaderManager().restartLoader(LOGBOOK_LIST, null, this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.logbook_stop_trip_btn:
                stopLogbook();
                break;

            case R.id.logbook_start_trip_btn:
                startLogbook();
                break;
            case R.id.logbook_refuel_btn:
                Intent intent = new Intent(getActivity(), LogbookRefuelActivity.class);
                // Passes the current mileage, which while tracking is start_km plus driven_km.
                intent.putExtra(LogbookRefuelActivity.REFUEL_MILEAGE, mMileage);
                startActivity(intent);
                break;
            case R.id.logbook_list_btn:
                // List screens open only when no trip is tracked; the tracking layout hides their
                // container as well.
                if (!mServiceLogbook.isTracking()) {
                    Intent listIntent = new Intent(getActivity(), LogbookListActivity.class);
                    startActivity(listIntent);
                }
                break;
            case R.id.logbook_refuel_list_btn:
                if (!mServiceLogbook.isTracking()) {
                    Intent refuelListIntent = new Intent(getActivity(), LogbookRefuelListActivity.class);
                    startActivity(refuelListIntent);
                }
                break;
            default: break;
        }
    }

    private void stopLogbook() {
        if (mListener != null) {
            mListener.onStopClick();
        }
    }

    private void startLogbook() {
        if (mListener != null) {
            mListener.onStartClick();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        switch (id) {
            case REFUEL_LIST:
                String[] refuel_projection = new String[]{BaseColumns._ID};
                cursorLoader = new CursorLoader(getActivity(), LogbookProvider.REFUELS_URI, refuel_projection, null, null, null);
                break;
            case LOGBOOK_LIST:
                String[] tracks_projection = new String[]{BaseColumns._ID};
                cursorLoader = new CursorLoader(getActivity(), LogbookProvider.TRACKS_URI, tracks_projection, null, null, null);
                break;
            case ACTIVE_CAR:
                String selection = "_id= ?";
                // args are the fragment arguments given to initLoader and restartLoader.
                String[] selectionArgs = new String[]{String.valueOf(args.getLong(ACTIVE_CAR_ID))};
                cursorLoader = new CursorLoader(getActivity(), CarsContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();

        switch (id) {
            case REFUEL_LIST:
                // Only row existence matters, so the projection holds just _ID and moveToFirst
                // gives the flag.
                hasRefuelList = data.moveToFirst();
                break;
            case LOGBOOK_LIST:
                hasLogbookList = data.moveToFirst();
                break;
            case ACTIVE_CAR:
                if (data.moveToFirst()) {
                    fillView(data);
                }
                break;
        }

        // Runs after every result so visibility follows the latest flags; it still waits for the
        // service binder.
        updateUI();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Reads the car columns from the row onLoadFinished has already moved to. The thumbnail is
     * made visible only when both thumbnail and big URIs are set, while the paths go to the photo
     * view in every case.
     */
    private void fillView(Cursor data) {
        if (data != null) {
            String model = data.getString(data.getColumnIndex("model"));
            String plate = data.getString(data.getColumnIndex("plate"));
            mImageUri = data.getString(data.getColumnIndex("image_uri"));
            mBigImageUri = data.getString(data.getColumnIndex("big_uri"));
            mBlurImageUri = data.getString(data.getColumnIndex("blur_uri"));

            mModelTextView.setText(model);
            mPlateTextView.setText(plate);
            if(mImageUri != null && mBigImageUri != null){
                mBlurPhotoView.getThumbnail().setVisibility(View.VISIBLE);
                mBlurPhotoView.getThumbnail().setOnClickListener(null);
            }
            mBlurPhotoView.setBasePath(MyCarEditActivity.PATH_MYCAR_PHOTO);
            mBlurPhotoView.setThumbnailPath(mImageUri);
            mBlurPhotoView.setBigImagePath(mBigImageUri);
            mBlurPhotoView.setBlurPath(mBlurImageUri);
        }
    }

    //serviceConnection
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // From here on updateUI can choose a layout, so it runs at once.
        mServiceLogbook = (LogbookService.Binder) iBinder;

        updateUI();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mServiceLogbook = null;
    }

    /**
     * Sets both the shown text and mMileage so the refuel button uses the same value.
     */
    public void updateStartKm(int startKm) {
        mMileageTextView.setText(startKm + " km");
        mMileage = startKm;
    }

    /**
     * Tracking shows stop and trip info and hides start and the lists; otherwise each list button
     * shows only when its flag is set, e.g. refuels but no trips shows the refuel button, hides
     * the trip list button and keeps the list container visible.
     */
    private void updateUI() {
        if (mServiceLogbook != null) {
            if (mServiceLogbook.isTracking()) {
                showTrackingUI();
            } else {
               showDefaultUI();
            }
        }
    }

    private void showDefaultUI() {
        mStartTripButton.setVisibility(View.VISIBLE);
        mStopTripButton.setVisibility(View.GONE);
        mLogbookInformationLayout.setVisibility(View.GONE);

        mLogbookListButton.setVisibility(hasLogbookList ? View.VISIBLE : View.GONE);

        mLogbookRefuelListButton.setVisibility(hasRefuelList ? View.VISIBLE : View.GONE);

        mListLayout.setVisibility((hasLogbookList || hasRefuelList) ? View.VISIBLE : View.GONE);
    }

    private void showTrackingUI() {
        mStartTripButton.setVisibility(View.GONE);
        mStopTripButton.setVisibility(View.VISIBLE);
        mLogbookInformationLayout.setVisibility(View.VISIBLE);

        // optInt gives 0 for a missing key; with start_km 12000 and driven_km 35 the distance
        // reads 35 km and the mileage 12035 km, which also becomes mMileage.
        JSONObject object = mServiceLogbook.getTrackingData();
        int drivenKm = object.optInt("driven_km");
        mCurrentDisatnceTextView.setText(drivenKm + " km");
        int startKm = object.optInt("start_km");
        mMileageTextView.setText((startKm + drivenKm) + " km");
        mMileage = startKm + drivenKm;

        mListLayout.setVisibility(View.GONE);
    }


}
