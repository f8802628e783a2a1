/*
 * Shows the logbook's tracks in a sticky-header list and keeps that list in step with the track
 * provider and the logbook preferences. Two loaders on the activity's LoaderManager feed one
 * adapter: loader 0 queries every track ordered by start kilometre, newest first, and loader
 * ACTIV_CAR queries the car row whose id onCreate read from shared preferences. Between onStart
 * and onStop a content observer restarts loader 0 on any track change, and the adapter listens to
 * preference changes. Tapping a row opens a wizard or an editor, and the list's delete callback
 * removes a track.
 */
package de.daldazo.servicenative.logbook;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.logbook.widget.ContextualUndoStickyListHeadersListView;
import de.daldazo.servicenative.logbook.wizard.LogbookDateWizardActivity;

import net.cynelin.widgets.contextualundo.ContextualUndoView;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;

import org.json.JSONObject;

public class LogbookListFragment extends Fragment implements LogbookConstants, LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, RemoveViewAnimatorListenerAdapter.OnDeleteListener {
    /**
     * Loader id for the car query; loader 0 is the track query, so the two ids must stay distinct.
     */
    private static final int ACTIV_CAR = 2;

    private LogbookAdapter mAdapter;
    private ContentObserver mObserver;
    private SharedPreferences mPrefs;
    /**
     * Holds -1 when no active car id is stored; it becomes the selection argument of the ACTIV_CAR
     * query.
     */
    private long mActiveCarId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = LogbookUtils.getPrefs(getActivity());
        // Read only once here, so a later change of active car is not seen until the fragment is
        // recreated.
        mActiveCarId = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdapter = new LogbookAdapter(getActivity());
        View root = inflater.inflate(R.layout.logbook_list, container, false);
        ContextualUndoStickyListHeadersListView list = (ContextualUndoStickyListHeadersListView) root.findViewById(R.id.logbook_listview);
        // The Handler is created on the thread running onCreateView, so onChange runs there and
        // restarts the track loader.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                getActivity().getLoaderManager().restartLoader(0, null, LogbookListFragment.this);
            }
        };

        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnDeleteListener(this);
        list.setEmptyView(root.findViewById(R.id.logbook_empty));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initLoader reuses a loader that already exists under the same id on the activity's
        // manager instead of querying again.
        getActivity().getLoaderManager().initLoader(0, null, this);
        getActivity().getLoaderManager().initLoader(ACTIV_CAR, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPrefs.registerOnSharedPreferenceChangeListener(mAdapter);
        // Passing true also reports changes on URIs below TRACKS_URI.
        getActivity().getContentResolver().registerContentObserver(LogbookProvider.TRACKS_URI, true, mObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces a fresh track query on every resume, covering changes made while the observer was
        // unregistered.
        getActivity().getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPrefs.unregisterOnSharedPreferenceChangeListener(mAdapter);
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject trip = mAdapter.getItem(position);
        // optInt yields 0 for a missing key, so a row matching neither case does nothing.
        switch (trip.optInt(LogbookAdapter.KEY_TYPE)) {

            // trip entered afterwards
            case LogbookAdapter.TYPE_MISSING:
                Intent intentAfterwards = new Intent(getActivity(), LogbookDateWizardActivity.class);
                intentAfterwards.putExtra(LogbookDateWizardActivity.KEY_TRIP_AFTERWARDS, trip.toString());
                startActivity(intentAfterwards);
                break;

            // regular trip
            case LogbookAdapter.TYPE_TRIP:
                Intent intentEdit = new Intent(getActivity(), LogbookDetailActivity.class);
                intentEdit.putExtra(LogbookDetailActivity.KEY_TRIP_EDIT, trip.toString());

                // These bounds stay in force when the tapped row has no neighbour on that side.
                int minimumKm = 0;
                int maximumKm = Integer.MAX_VALUE;

                // Rows are sorted by descending start_km, so position + 1 is the older neighbour
                // and its end kilometre is the lower bound. For example, start_km 1000 with
                // driven_km 50 gives a minimum of 1050, while a missing entry contributes only its
                // start_km.
                if (position < mAdapter.getCount() - 1) {
                    JSONObject[] others = {mAdapter.getItem(position + 1)};
                    for (JSONObject o : others) {
                        // A row without a type is treated as a regular trip.
                        if (o.optInt(LogbookAdapter.KEY_TYPE, LogbookAdapter.TYPE_TRIP) == LogbookAdapter.TYPE_MISSING) {
                            minimumKm = o.optInt("start_km");
                        } else {
                            minimumKm = o.optInt("start_km") + o.optInt("driven_km");
                        }
                    }
                }

                // Position - 1 is the newer neighbour; its start kilometre caps this trip. For
                // example, a trip starting at 1200 gives a maximum of 1200, and a missing entry
                // with start 1100 and 80 driven gives 1180. Rows at positions 0 and 1 keep
                // Integer.MAX_VALUE.
                if (position > 1) {
                    JSONObject[] others = {mAdapter.getItem(position - 1)};
                    for (JSONObject o : others) {
                        if (o.optInt(LogbookAdapter.KEY_TYPE, LogbookAdapter.TYPE_TRIP) == LogbookAdapter.TYPE_MISSING) {
                            maximumKm = o.optInt("start_km") + o.optInt("driven_km");
                        } else {
                            maximumKm = o.optInt("start_km");
                        }
                    }
                }

                intentEdit.putExtra(LogbookDetailActivity.KEY_MINIMUM_KM, minimumKm);
                intentEdit.putExtra(LogbookDetailActivity.KEY_MAXIMUM_KM, maximumKm);
                startActivity(intentEdit);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case 0:
                loader = new CursorLoader(getActivity(), LogbookProvider.TRACKS_URI, null, null, null,
                        "start_km DESC, _id DESC");
                break;

            case ACTIV_CAR:
                String selection = "_id= ?";
                String[] selectionArgs = new String[]{String.valueOf(mActiveCarId)};
                // Any other id leaves the loader null.
                loader = new CursorLoader(getActivity(), CarsContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case 0:
                // Replaces the adapter's track rows with the new query result.
                mAdapter.changeCursor(data);
                break;
            case ACTIV_CAR:
                // Hands the car row to the adapter separately from the track rows.
                mAdapter.setCarInformation(data);
                break;
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

    @Override
    public void onDeleteItem(ContextualUndoView view) {
        long trackId = view.getItemId();
        Activity activity = getActivity();
        ContentResolver contentResolver = activity.getContentResolver();
        // trackId is a long, so the quoted selection holds only digits.
        contentResolver.delete(LogbookProvider.TRACKS_URI, "_id='" + trackId + "'", null);
        // Tells the backup service that app data changed so a backup can be scheduled.
        new BackupManager(activity).dataChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mAdapter is only assigned in onCreateView, hence the null check.
        if (mAdapter != null) {
            // Settles any pending undo row before the fragment leaves the foreground.
            mAdapter.removePreviousContextualUndoIfPresent();
        }
    }


}
