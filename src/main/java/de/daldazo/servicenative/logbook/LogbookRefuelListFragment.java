/*
 * Shows every row of the refuel table, newest first, under a header with the active car's model,
 * plate, photo and stored mileage, and exports refuels as CSV for a chosen month. Two loaders on
 * the activity's LoaderManager feed the screen: the refuel loader fills the list adapter and the
 * car loader fills the header. A content observer, registered from onStart to onStop, restarts the
 * refuel loader when refuel content changes, and onResume restarts it too. Export runs from the
 * header button to a month-year slider bounded by refuel dates, then to a one-item action dialog,
 * then to a background task that writes and shares the file.
 */
package de.daldazo.servicenative.logbook;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.export.AbstractRefuelExporter;
import de.daldazo.servicenative.logbook.export.RefuelCsvExport;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.mycar.MyCarEditActivity;
import de.daldazo.servicenative.photo.BlurPhotoView;

import java.util.Calendar;

import net.cynelin.widgets.contextualundo.ContextualUndoListView;
import net.cynelin.widgets.contextualundo.ContextualUndoView;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;
import net.cynelin.widgets.dateslider.DateSlider;
import net.cynelin.widgets.dateslider.MonthYearDateSlider;

/**
 * The fragment is its own listener for list clicks, swipe deletes, loader callbacks, the export
 * button and the date slider, so each of these paths ends in one of the methods below.
 */
public class LogbookRefuelListFragment extends Fragment implements AdapterView.OnItemClickListener, RemoveViewAnimatorListenerAdapter.OnDeleteListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DateSlider.OnDateSetListener{
    private TextView mModelTextView;
    private TextView mPlateTextView;
    private LogbookRefuelAdapter mAdapter;
    private String mImageUri;
    private String mBigImageUri;
    private String mBlurImageUri;
    private BlurPhotoView mBlurPhotoView;
    private int mStartKm;
    private Button mExportRefuelButton;
    /**
     * Row id of the active car from shared preferences, -1 when none is stored; it is the only
     * selection argument of the car loader.
     */
    private long mActiveCarId;
    /**
     * Created in onCreateView and registered only between onStart and onStop.
     */
    private ContentObserver mObserver;
    /**
     * Loader ids on the activity's LoaderManager; onLoadFinished uses them to tell the two cursors
     * apart.
     */
    private final static int REFUEL_CONTENT_ID = 0;
    private final static int ACTIVE_CAR_CONTENT_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get the id of active car
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
        mActiveCarId = sharedPrefs.getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1);

        // Read once per fragment creation with a default of 0; the header mileage text is set from
        // it only in onCreateView and is not updated by the loaders.
        mStartKm = LogbookUtils.getPrefs(getActivity())
                .getInt(LogbookConstants.KEY_CURRENT_KM, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts without a cursor; the refuel loader supplies one in onLoadFinished.
        mAdapter = new LogbookRefuelAdapter(getActivity(), null);
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.logbook_refuel_list_fragment, container, false);
        final ContextualUndoListView list = (ContextualUndoListView) view.findViewById(R.id.logbook_listview);

        // The Handler binds to the thread running onCreateView, so onChange runs there and
        // restarts the refuel loader for a fresh query.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                getActivity().getLoaderManager().restartLoader(REFUEL_CONTENT_ID, null, LogbookRefuelListFragment.this);
            }
        };

        // Inflated with the list as parent only for layout params; addHeaderView attaches it.
        View header = inflater.inflate(R.layout.logbook_list_header, list, false);
        header.setOnClickListener(null);

        mBlurPhotoView = (BlurPhotoView) header.findViewById(R.id.logbook_photo);
        mModelTextView = (TextView) header.findViewById(R.id.logbook__list_model_name);
        mPlateTextView = (TextView) header.findViewById(R.id.logbook_list_plate_name);
        mExportRefuelButton = (Button) header.findViewById(R.id.export_button);
        mExportRefuelButton.setOnClickListener(this);

        TextView mileageTextView = (TextView) header.findViewById(R.id.logbook_list_mileage);
        mileageTextView.setText(mStartKm + " km");

        // On first creation the image URIs are still null, so this hides the thumbnail until the
        // car loader fills them; on a recreated view it reapplies the URIs kept in the fields.
        fillHeaderImage();

        list.addHeaderView(header);
        list.setOnItemClickListener(this);
        list.setOnDeleteListener(this);

        list.setAdapter(mAdapter);
        list.setEmptyView(view.findViewById(R.id.logbook_empty));

        TypefaceUtils.setSemibold(mExportRefuelButton);
        TypefaceUtils.setBook(mModelTextView, mPlateTextView, mileageTextView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loaders start after the header views exist, so results write into real views.
        getActivity().getLoaderManager().initLoader(REFUEL_CONTENT_ID, null, this);
        getActivity().getLoaderManager().initLoader(ACTIVE_CAR_CONTENT_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true also reports changes to URIs below REFUELS_URI.
        getActivity().getContentResolver().registerContentObserver(LogbookProvider.REFUELS_URI, true, mObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restart forces a fresh query each time the screen returns, for example after editing a
        // refuel.
        getActivity().getLoaderManager().restartLoader(REFUEL_CONTENT_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Settles any pending contextual undo before the fragment pauses.
            mAdapter.removePreviousContextualUndoIfPresent();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the adapter's row id of the clicked refuel, passed to the refuel screen as the
        // entry to edit.
        Intent intentEdit = new Intent(getActivity(), LogbookRefuelActivity.class);
        intentEdit.putExtra(LogbookRefuelActivity.KEY_EDIT_REFUEL, id);
        startActivity(intentEdit);


    }

    @Override
    public void onDeleteItem(ContextualUndoView contextualUndoView) {
        long id = contextualUndoView.getItemId();
        // Deletes through the provider by _ID; the list refreshes only through the observer or the
        // next loader restart.
        getActivity().getContentResolver().delete(LogbookProvider.REFUELS_URI, BaseColumns._ID + "='" + id + "'", null);

        Integer tag = (Integer) contextualUndoView.getContentView().getTag();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch(id) {
            case REFUEL_CONTENT_ID:
                // Newest refuel first.
                String order = "date DESC";
                loader = new CursorLoader(getActivity(), LogbookProvider.REFUELS_URI, null, null, null, order);
                break;

            case ACTIVE_CAR_CONTENT_ID:
                // Bound argument selects the single car row with the active id.
                String selection = "_id= ?";
                String[] selectionArgs = new String[]{String.valueOf(mActiveCarId)};
                loader = new CursorLoader(getActivity(), CarsContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
                break;

            // Unknown ids return a null loader.
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();


        switch(id) {
            case REFUEL_CONTENT_ID:
                mAdapter.changeCursor(data);
                break;

            case ACTIVE_CAR_CONTENT_ID:
                fillHeader(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {


    }

    /**
     * Only the first car row is used; an empty cursor leaves the header texts and the stored image
     * URIs unchanged. The null checks cover a result arriving while the header views are absent.
     */
    private void fillHeader(Cursor data) {
        String model;
        String plate;

        if(data.moveToFirst()) {
            model = data.getString(data.getColumnIndex("model"));
            plate = data.getString(data.getColumnIndex("plate"));
            mImageUri = data.getString(data.getColumnIndex("image_uri"));
            mBigImageUri = data.getString(data.getColumnIndex("big_uri"));
            mBlurImageUri = data.getString(data.getColumnIndex("blur_uri"));

            fillHeaderImage();

            if(mModelTextView != null) { mModelTextView.setText(model); }
            if(mPlateTextView != null) { mPlateTextView.setText(plate); }
        }
    }

    /**
     * The thumbnail is hidden only when both the thumbnail and big image URIs are null; if either
     * is set it is shown and all three paths, any of which may be null, go to the photo view under
     * the car photo base path.
     */
    private void fillHeaderImage() {
        if (mBlurPhotoView != null) {
            if (mImageUri == null && mBigImageUri == null) {
                mBlurPhotoView.getThumbnail().setVisibility(View.GONE);
                mBlurPhotoView.getThumbnail().setOnClickListener(null);

            } else {
                mBlurPhotoView.getThumbnail().setVisibility(View.VISIBLE);
                mBlurPhotoView.getThumbnail().setOnClickListener(null);
                mBlurPhotoView.setBasePath(MyCarEditActivity.PATH_MYCAR_PHOTO);
                mBlurPhotoView.setThumbnailPath(mImageUri);
                mBlurPhotoView.setBigImagePath(mBigImageUri);
                mBlurPhotoView.setBlurPath(mBlurImageUri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        export();
    }

    /**
     * Slider limits come from the refuels with the lowest and highest mileage; with no refuels the
     * upper day falls back to today and the lower day is -1.
     */
    private void export() {
        Calendar dayMin = LogbookUtils.getCalendar(getFirstJulianDay());
        Calendar dayMax = LogbookUtils.getCalendar(getLastJulianDay());
        // The anonymous subclass changes only the dialog title.
        DateSlider dateSlider = new MonthYearDateSlider(getActivity(), this, dayMax, dayMin, dayMax) {
            @Override
            protected int getTitleResId() {
                return R.string.logbook_common_dialog_export_title_s;
            }
        };
        dateSlider.show();
    }

    /**
     * Orders by mileage rather than date, so the first row is the refuel with the lowest odometer
     * reading; its date becomes a Julian day, or -1 stays when no refuel exists.
     */
    private int getFirstJulianDay() {
        int firstJulianDay = -1;
        Cursor c = getActivity().getContentResolver().query(LogbookProvider.REFUELS_URI, new String[] {"date"}, null, null, "mileage ASC");
        if(c.moveToFirst()) {
            firstJulianDay = LogbookUtils.getJulianDay(c.getLong(c.getColumnIndex("date")));
        }
        c.close();

        return firstJulianDay;
    }

    private int getLastJulianDay() {
        int lastJulianDay = -1;
        Cursor c = getActivity().getContentResolver().query(LogbookProvider.REFUELS_URI, new String[] {"date"}, null, null, "mileage DESC");
        if(c.moveToFirst()) {
            lastJulianDay = LogbookUtils.getJulianDay(c.getLong(c.getColumnIndex("date")));
        }
        c.close();

        // -1 means no refuel exists; today's Julian day gives the slider an upper limit in that
        // case.
        if(lastJulianDay < 0) {
            lastJulianDay = LogbookUtils.getJulianDay(System.currentTimeMillis());
        }

        return lastJulianDay;
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        // CSV is the only action; picking it starts the export for the month chosen on the slider.
        String[] actions = new String[] { getActivity().getString(R.string.logbook_export_action_csv) };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.logbook_refuel_export_dialog_header);
        builder.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, actions), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportTrips(selectedDate);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Runs the export off the main thread behind a progress dialog that cannot be cancelled. No
     * data returns the unsaved exporter and shows a toast; data that saves is shared; data whose
     * save fails returns null and only closes the dialog.
     */
    protected void exportTrips(final Calendar date) {
        new AsyncTask<Void, Void, AbstractRefuelExporter>() {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.common_dialog_loading_message), true, false);
            }

            @Override
            protected AbstractRefuelExporter doInBackground(Void... params) {
                AbstractRefuelExporter exporter = new RefuelCsvExport(getActivity(), date);
                // Checking isEmpty first means an empty month never writes a file.
                if(!exporter.isEmpty()) {
                    if(!exporter.saveToFile()) {
                        exporter = null;
                    }
                }

                return exporter;
            }

            @Override
            protected void onPostExecute(AbstractRefuelExporter result) {
                // The dialog is dismissed first in every outcome.
                mProgressDialog.dismiss();
                if(result != null) {
                    if(!result.isEmpty()) {
                        result.shareResult();
                    } else {
                        Toast.makeText(getActivity(), R.string.logbook_export_alert_empty, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }
}
