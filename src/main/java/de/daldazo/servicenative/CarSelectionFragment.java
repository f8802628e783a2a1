/*
 * Shows a button labelled with the current car, backed by a cursor over all cars that is loaded
 * from the cars content provider each time the fragment resumes. When a load finishes, the cursor
 * is moved to a car chosen in this order: the index last picked in the dialog, then an id passed
 * to setToCarId before any rows were available, then the active car id from shared preferences. If
 * that id is -1 or not found, it falls back to the first row. Tapping the button opens a list
 * dialog built from the same cursor, or opens the car editor when there are no cars. The
 * get...Detail methods read whatever row the shared cursor is on, so every move of the cursor
 * changes what they return.
 */
package de.daldazo.servicenative;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.mycar.MyCarEditActivity;

import java.util.ArrayList;

public class CarSelectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	
	/**
	 * Use this for receiving a callback once the fragment data is loaded.
	 */
	public interface OnLoadFinishedListener {
		/**
		 * Callback method triggered when the fragment's car data is loaded
		 */
		public void onCarSelectionFragmentLoadFinished();
	}
	
	/**
	 * Called at the end of every onLoadFinished, after the cursor has been positioned and the
	 * button label set.
	 */
	private OnLoadFinishedListener mOnLoadFinishedListener;

	/**
	 * The current position of this cursor is the selected car; the label and all detail getters
	 * read from it.
	 */
	private Cursor mCursor;
	/**
	 * Id requested by setToCarId while no non-empty cursor existed; onLoadFinished uses it only
	 * when no dialog choice applies. -1 means none.
	 */
	private long mWishedCarId = -1;
	/**
	 * Row picked in the dialog, kept across reloads while it stays below the row count. For
	 * example, index 2 is dropped if a reload returns only 2 rows.
	 */
	private int mSelectedIndex = -1;
	/**
	 * When false, clicks on the button are ignored.
	 */
	private boolean mEnabled = true;

	public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
		mOnLoadFinishedListener = listener;
	}
	
	private ArrayAdapter<String> mCarsAdapter;
	private TextView mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mText = (TextView) view.findViewById(R.id.carButton);
        mText.setOnClickListener(this);
        TypefaceUtils.setSemibold(mText);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// restartLoader discards the previous result, so the car list is queried again on every
		// resume, for example after returning from the car editor. forceLoad makes the loader run
		// the query now.
		getActivity().getLoaderManager().restartLoader(0, null, this).forceLoad();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Null projection, selection and sort order: all columns and all rows, in the provider's
		// default order.
		return new CursorLoader(getActivity(), CarsContentProvider.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mCursor = cursor;
		updateAdapter();
		
		if (mSelectedIndex != -1 && mSelectedIndex < mCursor.getCount()) {
			mCursor.moveToPosition(mSelectedIndex);
		} else if (mWishedCarId > -1) {
			setToCarId(mWishedCarId);
		} else {
			setToFavorite();
		}
		
		// With zero rows, getCarTitle finds no current row and yields the "no cars" string.
		mText.setText(getCarTitle());
		
		if (mOnLoadFinishedListener != null)
			mOnLoadFinishedListener.onCarSelectionFragmentLoadFinished();
	}
	
	/**
	 * Set this object to be enabled or disabled.
	 * 
	 * @param enabled - If true, enables the object, otherwise disables it.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
        // mText is assigned in onViewCreated, so this may only be called once the view exists.
        mText.setEnabled(enabled);
	}
	
	/**
	 * Adapter index i matches cursor position i, which the dialog click handler relies on. The
	 * loop leaves the cursor after the last row, so onLoadFinished must reposition it afterwards.
	 */
	private void updateAdapter() {
		ArrayList<String> names = new ArrayList<>();
		
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			names.add(getCarTitle());
			mCursor.moveToNext();
		}
		
		mCarsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names);
	}
	
	/**
	 * Uses the plate column of the current row. When the plate is null or empty, it uses the
	 * "unnamed" string with the 1-based position, so the third row gets 3. With no current row it
	 * returns the "no cars" string.
	 */
	private String getCarTitle() {
		String car = "";
		
		if (mCursor != null && !mCursor.isClosed() && !mCursor.isBeforeFirst() && !mCursor.isAfterLast()) {
			car = mCursor.getString(mCursor.getColumnIndex("plate"));
			
			if (car == null || "".equals(car)) {
				car = getString(R.string.common_car_selection_button_unnamed_car_s, (mCursor.getPosition() + 1));
			}
			
		} else {
			car = getString(R.string.common_car_selection_button_no_cars);
		}
		
		return car;
	}
	
	private void setToFavorite() {
		// A missing preference yields -1, which setToCarId turns into the first row.
		setToCarId(getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).getLong(Constants.SP_KEY_ACTIVE_CAR_ID, -1L));
	}
	
	/**
	 * With no usable rows, it only stores the id for the next load. Otherwise it moves to the row
	 * whose _id matches; both -1 and an unknown id end on row 0.
	 */
	public void setToCarId(long id) {
		if (mCursor == null || mCursor.isClosed() || mCursor.getCount() == 0) {
			mWishedCarId = id;
			
		} else if (id == -1) {
			mCursor.moveToPosition(0);
		
		} else {
			
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				long queryId = mCursor.getLong(mCursor.getColumnIndex("_id"));
				// Returning here leaves the cursor on the matching row.
				if (id == queryId)
					return;
				
				mCursor.moveToNext();
			}
			mCursor.moveToPosition(0);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	public void onClick(View v) {
		if (mEnabled) {
			// Before the first load, or with no cars, a click opens the editor instead of an empty
			// list.
			if (mCursor != null && mCursor.getCount() != 0)
				showCarPickerDialog();
			
			else
				startMyCarActivity();
		}
	}

	private void showCarPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.common_car_selection_button_dialog_pick_title);
		builder.setAdapter(mCarsAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is an adapter index and equals a cursor position. Storing it lets
						// a later reload keep this choice.
						if (mCursor.moveToPosition(which)) {
							mSelectedIndex = which;
							mText.setText(getCarTitle());
						}
					}
				});
		builder.setPositiveButton(
				R.string.common_car_selection_button_dialog_pick_button_add_car,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startMyCarActivity();
					}
				});
		builder.show();
	}
	
	private void startMyCarActivity() {
		Intent intent = new Intent(getActivity(), MyCarEditActivity.class);
		intent.putExtra(MyCarEditActivity.EXTRA_KEY_ID, -1L);
		startActivity(intent);
	}
	
	/**
	 * Returns the named column of the selected car as text. It returns an empty string when no row
	 * is current; for an unknown column it logs a warning and also returns an empty string.
	 */
	public String getStringDetail(String columnName) {
		String ret = "";
		
		if (mCursor != null && !mCursor.isBeforeFirst() && !mCursor.isAfterLast() && !mCursor.isClosed()) {
			try {
				int idx = mCursor.getColumnIndexOrThrow(columnName);
				ret = mCursor.getString(idx);
			} catch (IllegalArgumentException e) {
				Log.w("CarSelectionFragment", e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Same as getStringDetail, but for int values; 0 is returned both for a stored 0 and for no
	 * row or an unknown column.
	 */
	public int getIntDetail(String columnName) {
		int ret = 0;
		
		if (mCursor != null && !mCursor.isBeforeFirst() && !mCursor.isAfterLast() && !mCursor.isClosed()) {
			try {
				int idx = mCursor.getColumnIndexOrThrow(columnName);
				ret = mCursor.getInt(idx);
			} catch (IllegalArgumentException e) {
				Log.w("CarSelectionFragment", e);
			}
		}
		
		return ret;
	}
	
	/**
	 * Long variant of getIntDetail, with the same 0 fallback.
	 */
	public long getLongDetail(String columnName) {
		long ret = 0;
		
		if (mCursor != null && !mCursor.isBeforeFirst() && !mCursor.isAfterLast() && !mCursor.isClosed()) {
			try {
				int idx = mCursor.getColumnIndexOrThrow(columnName);
				ret = mCursor.getLong(idx);
			} catch (IllegalArgumentException e) {
				Log.w("CarSelectionFragment", e);
			}
		}
		
		return ret;
	}
}
