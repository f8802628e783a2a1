/*
 * Serves phrase translations and language names from a local SQLite database through a content
 * provider. onCreate opens the database once through the nested helper, and the other methods use
 * that shared handle. Queries are routed by UriMatcher to one of four cases: a whole table, the
 * phrases for one locale with a fallback chain, or all non-empty translations of one phrase joined
 * with their language names. Inserts go to either table, and a batch of operations runs inside a
 * single database transaction.
 */
package de.daldazo.servicenative.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class PhrasesContentProvider extends ContentProvider {
	private static final String TAG = "PhrasesContentProvider";

	public static final String AUTHORITY = "de.daldazo.service.phrases";
	public static final String LANGUAGES_TABLE = "languages";
	public static final String PHRASES_TABLE = "phrases";

	// column names for the phrases table
	public static final String KEY_ID = "_id";
	public static final String KEY_PHRASE_ID = "phrase_id";
	/**
	 * The phrases column and the languages column are both named "code", and this shared name is
	 * the column the NATURAL JOIN in query matches on.
	 */
	public static final String KEY_LANGUAGE_CODE = "code";
	public static final String KEY_SORT_CHAR = "sort_char";
	public static final String KEY_VALUE = "value";

	// column names for the language code table
	public static final String KEY_TRANSLATED_CODE = "code";
	public static final String KEY_TRANSLATED_LANGUAGE_STRING = "language_string";
	public static final String KEY_TRANSLATED_TO_CODE = "translated_to_code";

	/**
	 * These are the codes returned by uriMatcher; a URI that matches none gets UriMatcher.NO_MATCH
	 * (-1) and falls to the default branches.
	 */
	private static final int ALL_PHRASES = 0;
	private static final int ALL_LANGUAGES = 1;
	private static final int PHRASES_FOR_LOCALE = 2;
	private static final int TRANSLATIONS_FOR_PHRASE = 4;

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final int DATABASE_VERSION = 9;
	private static final String DATABASE_NAME = "phrases.db";

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, PHRASES_TABLE, ALL_PHRASES);
		uriMatcher.addURI(AUTHORITY, LANGUAGES_TABLE, ALL_LANGUAGES);
		// "*" matches exactly one segment of any text, so phrases/de_AT selects PHRASES_FOR_LOCALE
		// while a bare phrases selects ALL_PHRASES.
		uriMatcher.addURI(AUTHORITY, PHRASES_TABLE + "/*", PHRASES_FOR_LOCALE);
		uriMatcher.addURI(AUTHORITY, "translations/*",
				TRANSLATIONS_FOR_PHRASE);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		PhrasesDatabaseHelper dbHelper = new PhrasesDatabaseHelper(context,
				DATABASE_NAME, null, DATABASE_VERSION);
		try {
			// The helper creates the tables on first open and rebuilds them on a version change
			// before this call returns.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			db = null;
			Log.w(TAG, "Database Opening exception", e);
		}

		// Returning false tells the platform that the provider failed to start.
		return db != null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The table name comes from the URI's last segment rather than from the matcher, so
		// .../phrases deletes from the phrases table.
		return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] result;
		// Every operation in the batch runs inside one transaction. If any operation throws,
		// setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
		db.beginTransaction();
		try {
			result = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
		case ALL_PHRASES:
			// The request URI itself is returned, not a URI for the new row. A URI that matches
			// neither table inserts nothing.
			db.insert(PHRASES_TABLE, "", values);
			break;
		case ALL_LANGUAGES:
			db.insert(LANGUAGES_TABLE, "", values);
			break;
		default:
			break;
		}
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		// The caller's arguments are copied into a list so that the extra arguments appended below
		// follow them, in the same order as the placeholders.
		final ArrayList<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			Collections.addAll(args, selectionArgs);
		}
		String table;
		// "1" is an always-true SQL condition, so the locale and translation cases can append "
		// AND ..." whether or not the caller passed a selection.
		String where = selection == null ? "1" : selection;
		switch (uriMatcher.match(uri)) {
		case ALL_PHRASES:
			c = db.query(PHRASES_TABLE, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
			break;
		case ALL_LANGUAGES:
			c = db.query(LANGUAGES_TABLE, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
			break;
		case PHRASES_FOR_LOCALE:
			String lang = uri.getPathSegments().get(1);
			// Locale codes are stored with hyphens, so a segment such as de_AT becomes de-AT.
			lang = lang.replace("_", "-");
			where += " AND " + KEY_LANGUAGE_CODE + "=?";
			args.add(lang);
			c = db.query(PHRASES_TABLE, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);

			if (c == null || c.getCount() == 0) {
				// try again without suffix of the locale
				String tmp = lang.split("-")[0];
				args.remove(lang);
				args.add(tmp);
				c = db.query(PHRASES_TABLE, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);

				if (c == null || c.getCount() == 0) {
					// remove the temporarily inserted prefix 
					args.remove(tmp);
					// add the absolute fallback as last resort
					tmp = "en";
					// English is the last resort. If it also has no rows, the empty cursor is
					// returned.
					args.add(tmp);
					c = db.query(PHRASES_TABLE, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
				}
			}
			break;
		case TRANSLATIONS_FOR_PHRASE:
			where += " AND " + KEY_PHRASE_ID + "=? AND " + KEY_VALUE + "!=''";
			// The natural join attaches each phrase row to the language rows with the same code.
			// The value!='' test drops translations that are empty.
			table = PHRASES_TABLE + " NATURAL JOIN " + LANGUAGES_TABLE;
			// The phrase id is the second path segment, as in translations/<phrase id>.
			args.add(uri.getPathSegments().get(1));
			c = db.query(table, projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
			break;
		default:
			break;
		}
		// The result is null for a URI that matches no pattern.
		return c;
	}

	private static class PhrasesDatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * Declaring _id as INTEGER primary key makes it an alias for SQLite's rowid.
		 */
		private static final String PHRASES_CREATE = 
				"create table " + PHRASES_TABLE 
				+ " ("
					+ KEY_ID + " INTEGER primary key"
					+ ", " + KEY_PHRASE_ID + " TEXT"
					+ ", " + KEY_LANGUAGE_CODE + " TEXT"
					+ ", " + KEY_SORT_CHAR + " TEXT"
					+ ", " + KEY_VALUE + " TEXT"
				+ "); ";

		private static final String LANGAUGES_CREATE = 
				"create table " + LANGUAGES_TABLE + " (" 
				+ KEY_TRANSLATED_CODE + " TEXT,"
				+ KEY_TRANSLATED_LANGUAGE_STRING + " TEXT,"
				+ KEY_TRANSLATED_TO_CODE + " TEXT"
				+ "); ";

		public PhrasesDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(PHRASES_CREATE);
			db.execSQL(LANGAUGES_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			// Any version change drops every table, including the language_translations table, so
			// all phrase data must be loaded again afterwards.
			db.execSQL("DROP TABLE IF EXISTS " + PHRASES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + LANGUAGES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS language_translations");
			onCreate(db);
		}

	}
}
