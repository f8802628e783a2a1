/*
 * Opens the document named in a push payload. onCreate reads documentId from the com.parse.Data
 * extra and starts loader 0 with that id in a bundle. onCreateLoader turns the bundle into a query
 * for that row of the documents table. onLoadFinished hands the row to OpenHelper together with a
 * dashboard intent, then finishes this activity without an animation, whether or not a row came
 * back.
 */
package de.daldazo.servicenative.settings;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.content.DocumentsProvider;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.documents.OpenHelper;

import org.json.JSONObject;

public class PushDelegatorActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null)
		{
			JSONObject object=JSONObjectHelper.create(getIntent().getExtras().getString("com.parse.Data"));
			// optLong returns 0 when the key is missing or not numeric, so such a payload queries
			// id 0.
			Long documentId=object.optLong("documentId");
			if (documentId != null)
			{
				Bundle bundle=new Bundle();
				bundle.putLong("id",documentId);
				getLoaderManager().initLoader(0,bundle,this);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i,Bundle bundle)
	{
		Long id=bundle.getLong("id");
		final Uri documentsUri=Uri.withAppendedPath(DocumentsProvider.CONTENT_URI,"documents");
		String selection=BaseColumns._ID + " = ? ";
		// The id is bound as a string argument, e.g. id 42 gives "_id = ? " with args {"42"}.
		String[] selectionArgs={String.valueOf(id)};
		return new CursorLoader(this,documentsUri,null,selection,selectionArgs,null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader,Cursor cursor)
	{
		if (cursor != null && cursor.moveToFirst())
		{
			Intent intent=new Intent(this,DashboardActivity.class);
			// CLEAR_TOP means an existing dashboard in the task has the activities above it
			// cleared rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			OpenHelper.openFromCursor(cursor,this,new Intent[] { intent });
			cursor.close();
		}
		finish();
		// Called right after finish() so that this screen closes without a transition.
		overridePendingTransition(0,0);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}
}
