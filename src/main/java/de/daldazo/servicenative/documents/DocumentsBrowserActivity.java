/*
 * Shows one level of a document tree, filtered by the numeric type extra: the subcategories and
 * documents under the category id from the intent, or the root level when there is no id. Two
 * loaders query the documents provider, and onLoadFinished waits until both have delivered before
 * choosing the layout. With no results it shows the empty text, and with exactly one it opens that
 * entry and finishes. Otherwise it shows the category buttons if there are any, or else the
 * document list. Tapping a category starts another instance one level deeper, carrying the type,
 * layout and title along.
 */
package de.daldazo.servicenative.documents;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DocumentsProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

public class DocumentsBrowserActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Intent extra keys that configure a new instance, used both by other screens and by this
	 * screen when it opens a subcategory.
	 */
	public static final String KEY_CATEGORY_ID = "documents.CATEGORY_ID";
	public static final String KEY_TYPE = "documents.TYPE";
	public static final String KEY_CATEGORY_BRAND = "documents.CATEGORY_BRAND";
	public static final String KEY_CATEGORY_TITLE = "documents.CATEGORY_TITLE";
	public static final String KEY_HEADER_BACKGROUND = "documents.HEADER_BACKGROUND";
	public static final String KEY_ITEM_LAYOUT = "documents.ITEM_LAYOUT";
	
	/**
	 * Loader ids, also used in the callbacks to tell the two result streams apart.
	 */
	private static final int CATEGORIES=0;
	private static final int DOCUMENTS=1;

	/**
	 * Numeric document type from KEY_TYPE, defaulting to 0; it filters both queries and picks the
	 * analytics event in onStart and onStop.
	 */
	private int type;

	private LinearLayout mCategoriesList;
	private ListView mDocumentsList;
	
	private Cursor mDocumentsCursor;
	private Cursor mCategoriesCursor;
	private int mHeaderBackground;
	private ResourceCursorAdapter mDocumentsAdapter;
	private int mItemLayout;
	
	/**
	 * Both flags must be set before the layout is decided, so one finished loader cannot trigger
	 * the one-result shortcut on partial data.
	 */
	private boolean mCategoriesLoaded=false;
	private boolean mDocumentsLoaded=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.documents_browser);

		Intent intent = getIntent();

		String title = intent.getStringExtra(KEY_CATEGORY_TITLE);
		if (title != null) {
			mActionBar.setTitle(title);
		}
		
		type  = intent.getIntExtra(KEY_TYPE, 0);
		String brand = intent.getStringExtra(KEY_CATEGORY_BRAND);
		if (brand != null) {
			if (brand.equalsIgnoreCase("C"))
				mActionBar.setNavbarIconResource(R.drawable.vwn_icon_navbar);
			else
				mActionBar.setNavbarIconResource(R.drawable.vw_icon_navbar);
		}

		// Any value at or below -1, including the default for a missing extra, falls back to the
		// single line item layout.
		mItemLayout = intent.getIntExtra(KEY_ITEM_LAYOUT, -1);
		if (mItemLayout <= -1)
			mItemLayout = R.layout.single_line_list_item;
		mDocumentsAdapter = new DocumentCursorAdapter(this, mItemLayout, null);

		mCategoriesList = (LinearLayout) findViewById(R.id.categoriesList);
		
		mDocumentsList = (ListView) findViewById(R.id.documentsList);
		mDocumentsList.setOnItemClickListener(this);
		mDocumentsList.setAdapter(mDocumentsAdapter);
		
		// Both loaders get the same extras, so a category id, if present, scopes categories and
		// documents alike.
		getLoaderManager().initLoader(CATEGORIES, intent.getExtras(), this);
		getLoaderManager().initLoader(DOCUMENTS, intent.getExtras(), this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//reload the data whenever we come back to this screen
		getLoaderManager().restartLoader(CATEGORIES, getIntent().getExtras(), this);
	    getLoaderManager().restartLoader(DOCUMENTS, getIntent().getExtras(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Builds the query for one loader: categories are matched on parent_id and type, documents
		// on category_id and main_type, and both are ordered by sort. Example: category id 42 and
		// type 1 select documents with category_id = 42 AND main_type = 1. Without an id, the root
		// rows with a NULL parent or category are loaded.
		String content=null, where=null, order=null;
		String[] args=null;
		switch(id){
		case CATEGORIES:
			content="categories";
			if (bundle != null && bundle.containsKey(KEY_CATEGORY_ID)){
				where = "parent_id = ? AND type = ? ";
				args = new String[] { String.valueOf(bundle.getLong(KEY_CATEGORY_ID)), String.valueOf(type) };
			}else {
				where = "parent_id IS NULL AND type = ? ";
				args = new String[] { String.valueOf(type) };
			}
			order= "sort ASC";
			break;
		case DOCUMENTS:
			content="documents";
			if (bundle != null && bundle.containsKey(KEY_CATEGORY_ID)) {
				where = "category_id = ? AND main_type = ? ";
				args = new String[] { String.valueOf(bundle.getLong(KEY_CATEGORY_ID)), String.valueOf(type) };
			}else{
				where = "category_id IS NULL AND main_type = ? ";
				args = new String[] {String.valueOf(type)};
			}
			order= "sort ASC";
			break;
		}
		Uri uri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, content);
		return new CursorLoader(this, uri, null, where, args, order);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor){
		switch(loader.getId()){
		case CATEGORIES:
			// The previous cursor for this loader is closed before the new one replaces it.
			if (mCategoriesCursor!=null)
				mCategoriesCursor.close();
			mCategoriesCursor=cursor;
			mCategoriesLoaded=true;
			break;
		case DOCUMENTS:
			if (mDocumentsCursor!=null)
				mDocumentsCursor.close();
			mDocumentsCursor=cursor;
			mDocumentsLoaded=true;
			break;
		}
		// checkForNumEntries returns true once it has handled the result itself, either by showing
		// the empty text or by opening the single entry; the documents cursor is still handed to
		// the adapter in that case.
		if(mDocumentsLoaded&&mCategoriesLoaded){
			if(!checkForNumEntries()){
				updateView();
			}else{
				mDocumentsAdapter.changeCursor(mDocumentsCursor);
			};
		}
	}
	
	/**
	 * Shows the categories section when any categories exist, and otherwise the documents section
	 * fed by the current documents cursor; the two are never visible together.
	 */
	private void updateView() {
		if (mCategoriesCursor==null||mCategoriesCursor.getCount()==0){
			findViewById(R.id.categories).setVisibility(View.GONE);
			findViewById(R.id.documents).setVisibility(View.VISIBLE);
			if (mCategoriesCursor!=null)
				mCategoriesCursor.close();
			mDocumentsAdapter.changeCursor(mDocumentsCursor);
		}else{
			findViewById(R.id.categories).setVisibility(View.VISIBLE);
			findViewById(R.id.documents).setVisibility(View.GONE);
			updateCategories();
		}
	}

	/**
	 * 
	 * @return true if there are no entries or only one entry, which has then been opened
	 */
	private boolean checkForNumEntries() {
		// The decision uses the combined count. A total of 0 shows the empty text, 1 opens that
		// single category or document and finishes, and 2 or more returns false. Example: one
		// category and zero documents total 1, so onCategoryClicked(0) opens the subcategory
		// screen.
		int count;
		boolean unique = false;
		count = mCategoriesCursor == null ? 0:mCategoriesCursor.getCount();
		int docs = mDocumentsCursor == null ? 0:mDocumentsCursor.getCount();
		switch(count+docs){
		case 0:
			//no results at all
			findViewById(R.id.noDocsText).setVisibility(View.VISIBLE);
			unique = true;
			break;
		case 1:
			//only one result isnt very useful so just ditch this screen alltogether
			// and open the one result
			if(count==1){
				onCategoryClicked(0);
			}else{
				onDocumentClicked(0);
			}
			// finish runs after the next screen is started, so back navigation skips this
			// one-entry level.
			finish();
			unique = true;
			break;
		}
		return unique;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader){
		// On reset the loader's cursors are released. For categories, the buttons are rebuilt from
		// the null cursor, which just empties the container; for documents, the adapter lets go of
		// the cursor before it is closed.
		switch(loader.getId()){
		case CATEGORIES:
			if (mCategoriesCursor!=null)
				mCategoriesCursor.close();
			mCategoriesCursor=null;
			updateCategories();
			break;
		case DOCUMENTS:
			if (mDocumentsAdapter!=null)
				mDocumentsAdapter.changeCursor(null);
			if (mDocumentsCursor!=null)
				mDocumentsCursor.close();
			mDocumentsCursor=null;
			break;
		}
	}

	/**
	 * Rebuilds the category buttons from scratch, one per cursor row. Each button's tag holds its
	 * row position so onClick can find the row again.
	 */
	private void updateCategories() {
		mCategoriesList.removeAllViews();
		if (mCategoriesCursor!=null){
			int colTitle = mCategoriesCursor.getColumnIndex("title");
			for (int i = 0; i < mCategoriesCursor.getCount(); i++) {
				mCategoriesCursor.moveToPosition(i);
				View button = getLayoutInflater().inflate(R.layout.documents_button, mCategoriesList, false);
				
				String title = mCategoriesCursor.getString(colTitle);
				TextView text = (TextView) button.findViewById(R.id.text);
				TypefaceUtils.setSemibold(text);
				text.setOnClickListener(this);
				text.setTag(Integer.valueOf(i));
				text.setText(title);
				
				mCategoriesList.addView(button);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in updateCategories is the row index, parsed back from its string form.
		int position = Integer.parseInt(v.getTag().toString());
		onCategoryClicked(position);
	}

	/**
	 * Opens the category at the given cursor position as a new browser screen one level deeper.
	 * Any exception from the cursor or the start is printed, and the click has no further effect.
	 */
	private void onCategoryClicked(int position) {
		try{
			mCategoriesCursor.moveToPosition(position);
			long id = mCategoriesCursor.getLong(mCategoriesCursor.getColumnIndex("_id"));
			String title = mCategoriesCursor.getString(mCategoriesCursor.getColumnIndex("title"));
			
			Intent intent = new Intent(this, DocumentsBrowserActivity.class);
			intent.putExtra(KEY_CATEGORY_ID, id);
			intent.putExtra(KEY_CATEGORY_TITLE, title);
			intent.putExtra(KEY_HEADER_BACKGROUND, mHeaderBackground);
			intent.putExtra(KEY_ITEM_LAYOUT, mItemLayout);
			intent.putExtra(KEY_TYPE, type);
			
			startActivity(intent);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
		onDocumentClicked(position);
	}
	
	/**
	 * Moves the shared documents cursor to the tapped row so that OpenHelper reads that row's
	 * columns.
	 */
	private void onDocumentClicked(int position) {
		Cursor cursor = mDocumentsCursor;
		cursor.moveToPosition(position);
		OpenHelper.openFromCursor(cursor, this);
	}
		
    @Override
    protected void onStart() {
        super.onStart();
        int event = -1;
        // Types outside 0 to 4 leave event at -1, so nothing is logged.
        switch(type){
        case 0: // private vehicles
        	event = R.string.flurry_tips_and_offers_private_vehicles;
        	break;
        case 1: // commercial vehicles
        	event = R.string.flurry_tips_and_offers_commercial_vehicles;
        	break;
        case 2: // private service portfolio
        	event = R.string.flurry_serviceportfolio_private_vehicles;
        	break;
        case 3: // commercial service portfolio
        	event = R.string.flurry_serviceportfolio_commercial_vehicles;
        	break;
        case 4: // accident information
        	event = R.string.flurry_accident;
        	break;
        }
        if (event > -1)
        	FlurryHelper.logEvent(this, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        int event = -1;
        // Mirrors the mapping in onStart, so each started event is stopped with the same id.
        switch(type){
        case 0: // private vehicles
        	event = R.string.flurry_tips_and_offers_private_vehicles;
        	break;
        case 1: // commercial vehicles
        	event = R.string.flurry_tips_and_offers_commercial_vehicles;
        	break;
        case 2: // private service portfolio
        	event = R.string.flurry_serviceportfolio_private_vehicles;
        	break;
        case 3: // commercial service portfolio
        	event = R.string.flurry_serviceportfolio_commercial_vehicles;
        	break;
        case 4: // accident information
        	event = R.string.flurry_accident;
        	break;
        }
        if (event > -1)
        	FlurryHelper.stopEventLog(this, event);
    }
}
