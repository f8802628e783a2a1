/*
 * Lists the personal offers tagged with the active car model stored in the shared preferences.
 * Each onResume reads that model. If it is set, a progress dialog appears and loader 0 restarts
 * with the model in a bundle; onLoadFinished then cancels the dialog and fills the list or shows
 * the no-data text. If no model is set, a dialog asks the user to add a car or leave. Taps open
 * documents through OpenHelper, and onStart and onStop bracket the visible time with an analytics
 * event.
 */
package de.daldazo.servicenative.documents;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DocumentsProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.mycar.MyCarEditActivity;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.lang.ref.WeakReference;

public class MyOffersBrowserActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, DialogInterface.OnClickListener {

	private ListView mDocumentsList;
	private Cursor mDocumentsCursor;
	private ResourceCursorAdapter mDocumentsAdapter;
	/**
	 * Held weakly so this field does not keep the dialog alive; onLoadFinished and onDestroy
	 * cancel the dialog if it still exists.
	 */
	private WeakReference<ProgressDialog> mProgressDialogReference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.documents_browser);

		mActionBar.setTitle(getString(R.string.documents_my_offers_title));
		
		mDocumentsList = (ListView) findViewById(R.id.documentsList);
		mDocumentsList.setOnItemClickListener(this);
		mDocumentsAdapter = new DocumentCursorAdapter(this, R.layout.single_line_list_item, null);
		mDocumentsList.setAdapter(mDocumentsAdapter);
		
		TextView noDocs = (TextView) findViewById(R.id.noDocsText);
		noDocs.setText(R.string.documents_my_offers_no_data);
		TypefaceUtils.setBook(noDocs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		// An empty default means there is no active car, and TextUtils.isEmpty treats null and ""
		// alike.
		String tagName = preferences.getString(Constants.SP_KEY_ACTIVE_CAR_MODEL, "");
		if(!TextUtils.isEmpty(tagName)){
			Bundle bundle = new Bundle();
			bundle.putString(Constants.SP_KEY_ACTIVE_CAR_MODEL, tagName);
			ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.common_dialog_loading_message));
			mProgressDialogReference = new WeakReference<ProgressDialog>(progressDialog);
			// restartLoader, not initLoader, so every return to the screen queries again with the
			// current car model.
			getLoaderManager().restartLoader(0, bundle, this);
		} else {
			showMyCarDialog();
		}
	}
	
	/**
	 * Both buttons call back into onClick(DialogInterface, int).
	 */
	private void showMyCarDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.documents_my_offers_dialog_no_cars_title));
		builder.setMessage(getString(R.string.documents_my_offers_dialog_no_cars_message));
		builder.setPositiveButton(getString(R.string.documents_my_offers_dialog_no_cars_my_car), this);
		builder.setNegativeButton(getString(R.string.common_cancel), this);
		builder.show();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle){
		// Expects the bundle built in onResume, the only place in this class where loader 0 is
		// started.
		String car = bundle.getString(Constants.SP_KEY_ACTIVE_CAR_MODEL);
		Uri uri = DocumentsProvider.TAGS_DOCUMENTS_TABLE_JOIN_DOCUMENTS_TABLE_JOIN_TAGS_TABLE_URI;
		String sortOrder= "sort ASC";
        // Joins document, tag-link and tag rows: the link row must point at both the document and
        // the tag, and the tag title must equal the car model. Example: model "X" returns every
        // document linked to a tag titled "X", ordered by sort.
        String whereClause = "_id = document_id AND tag_id = _id_tag AND title_tag = ?";
        String[] whereArgs = { car };
		return new CursorLoader(this, uri, null, whereClause, whereArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
		cancelProgressDialog();
		// A null or empty result shows the no-data text, and any rows hide it again, since the
		// screen may be resumed many times.
		if (cursor==null||cursor.getCount()==0){
			findViewById(R.id.noDocsText).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.noDocsText).setVisibility(View.GONE);
		}
		mDocumentsCursor=cursor;
		mDocumentsAdapter.changeCursor(cursor);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
		onDocumentClicked(position);
	}
	
	private void onDocumentClicked(int position) {
		Cursor cursor = mDocumentsCursor;
		cursor.moveToPosition(position);
		OpenHelper.openFromCursor(cursor, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelProgressDialog();
	}
	
	private void cancelProgressDialog() {
		if (mProgressDialogReference != null) {
			ProgressDialog progressDialog = mProgressDialogReference.get();
			if (progressDialog != null)
				progressDialog.cancel();
		}
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        FlurryHelper.logEvent(this, R.string.flurry_tips_and_offers);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_tips_and_offers);
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			// The positive button opens the car editor with id -1L, and when the user comes back,
			// onResume checks the preference again; the negative button closes this screen.
			Intent intent = new Intent(this, MyCarEditActivity.class);
			intent.putExtra(MyCarEditActivity.EXTRA_KEY_ID, -1L);
			startActivity(intent);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			finish();
			break;
		}
	}
}
