/*
 * Shows the stored tour tracks from the provider's "tracks" URI through a CursorLoader, with a
 * footer button that opens TripSettingsActivity for a new trip. Tapping a row opens
 * TripMapActivity with that row's id, and swipe deletion through the contextual undo list removes
 * the track on a background thread. The loader is restarted on every resume so the list is
 * re-queried, and a progress dialog stays up until the first load finishes.
 */
package de.daldazo.servicenative.tour;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.geo.GPSTracksDatabaseHelper;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import net.cynelin.widgets.contextualundo.ContextualUndoListView;
import net.cynelin.widgets.contextualundo.ContextualUndoView;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;

/**
 * Activity displaying the tour tracks list
 * 
 */
public class TripListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, RemoveViewAnimatorListenerAdapter.OnDeleteListener {

	private TripListAdapter mAdapter;
	private ContextualUndoListView mList;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_list);
		mActionBar.setTitle(R.string.trips_list_title);
		// Starts with no cursor; onLoadFinished supplies one on each load.
		mAdapter = new TripListAdapter(this, null);
		mList = (ContextualUndoListView) findViewById(R.id.listView);
		mList.setOnItemClickListener(this);
		mList.setOnDeleteListener(this);
		LinearLayout layout = new LinearLayout(this);
		int margin = getResources().getDimensionPixelOffset(
				R.dimen.button_padding_extended);
		layout.setPadding(margin, margin, margin, margin);
		Button newButton = new Button(this);
		newButton.setText(R.string.trips_list_button_start_trip);
		newButton.setOnClickListener(this);
		TypefaceUtils.setSemibold(newButton);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(newButton, params);
		// The footer is added before setAdapter, which older ListView versions require.
		mList.addFooterView(layout);
		mList.setAdapter(mAdapter);
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.common_dialog_loading_message));
		// initLoader creates the loader once, and onResume's restartLoader re-queries each time
		// the activity comes back.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// changeCursor(null) closes the last cursor, because onLoaderReset deliberately leaves it
		// alone.
		mAdapter.changeCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TripMapActivity.class);
		// id is the adapter's row id for the tapped track, and it is passed under the same "id"
		// key that TripControlFragment reads.
		intent.putExtra("id", id);
		startActivity(intent);
		// Finishing keeps only one of the list, map and settings screens on the back stack.
		finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri contentUri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI,
				"tracks");
		return new CursorLoader(this, contentUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// mAdapter.changeCursor(null) needs to be called only for
		// activity onDestroy()
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, TripSettingsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDeleteItem(ContextualUndoView contextualUndoView) {
		final long id = contextualUndoView.getItemId();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The database removal runs off the main thread, and nothing is done when it
				// completes.
				GPSTracksDatabaseHelper.removeTrack(TripListActivity.this, id);
				return null;
			}
		}.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.removePreviousContextualUndoIfPresent();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Started here and ended in onStop under the same string resource.
		FlurryHelper.logEvent(this,R.string.flurry_my_trips);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_my_trips);
	}
}
