package de.lanvorio.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of an SQLite backed content provider. Each public member class annotated with {@link Table}
 * becomes a table, each of its public fields annotated with {@link Column} a column. Content URIs
 * have the form content://authority/table[/id].
 */
public abstract class AbstractProvider extends ContentProvider {

	private static final String TAG = "AbstractProvider";

	protected SQLiteDatabase mDatabase;

	@Override
	public boolean onCreate() {
		try {
			SQLiteOpenHelper helper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null,
					getSchemaVersion()) {

				@Override
				public void onCreate(SQLiteDatabase db) {
					for (Class<?> tableClass : AbstractProvider.this.getClass().getClasses()) {
						Table table = tableClass.getAnnotation(Table.class);
						if (table != null) {
							createTable(db, table.value(), tableClass);
						}
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					AbstractProvider.this.onUpgrade(db, oldVersion, newVersion);
				}
			};
			mDatabase = helper.getWritableDatabase();
			return true;
		} catch (SQLiteException e) {
			Log.e(TAG, "Could not open database " + getDatabaseFileName(), e);
			return false;
		}
	}

	/**
	 * @return the authority of this provider, the host part of its content URIs
	 */
	protected abstract String getAuthority();

	/**
	 * @return the version of the database schema, compared against the since values of tables and columns
	 */
	protected int getSchemaVersion() {
		return 1;
	}

	protected String getDatabaseFileName() {
		return getClass().getName().toLowerCase() + ".db";
	}

	/**
	 * Adds the tables and columns whose since value lies above the old version and up to the new one.
	 * Subclasses doing further work call through to this method.
	 */
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion < oldVersion) {
			throw new SQLiteException("Cannot downgrade database from " + oldVersion + " to " + newVersion);
		}
		for (Class<?> tableClass : getClass().getClasses()) {
			Table table = tableClass.getAnnotation(Table.class);
			if (table == null) {
				continue;
			}
			if (table.since() > oldVersion && table.since() <= newVersion) {
				createTable(db, table.value(), tableClass);
				continue;
			}
			for (Field field : tableClass.getFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null && column.since() > oldVersion && column.since() <= newVersion) {
					db.execSQL("ALTER TABLE " + table.value() + " ADD COLUMN "
							+ getColumnDefinition(field, column) + ";");
				}
			}
		}
	}

	private static void createTable(SQLiteDatabase db, String tableName, Class<?> tableClass) {
		List<String> columns = new ArrayList<String>();
		for (Field field : tableClass.getFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				columns.add(getColumnDefinition(field, column));
			}
		}
		db.execSQL("CREATE TABLE " + tableName + " (" + TextUtils.join(", ", columns) + ");");
	}

	private static String getColumnDefinition(Field field, Column column) {
		String name;
		try {
			name = String.valueOf(field.get(null));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Cannot read column name of " + field, e);
		}
		StringBuilder definition = new StringBuilder(name).append(' ').append(column.value().name());
		if (column.primaryKey()) {
			definition.append(" PRIMARY KEY");
		}
		if (column.notNull()) {
			definition.append(" NOT NULL");
		}
		if (column.unique()) {
			definition.append(" UNIQUE");
		}
		return definition.toString();
	}

	private String getTable(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (!getAuthority().equals(uri.getAuthority()) || segments.isEmpty() || segments.size() > 2) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return segments.get(0);
	}

	/**
	 * Narrows the selection to the row given by a table/id URI.
	 */
	private static String getSelection(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	private void notifyChange(Uri uri) {
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mDatabase.query(getTable(uri), projection, getSelection(uri, selection), selectionArgs,
				null, null, sortOrder);
		Context context = getContext();
		if (cursor != null && context != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPathSegments().size() != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = mDatabase.insert(getTable(uri), null, values);
		if (rowId < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDatabase.update(getTable(uri), values, getSelection(uri, selection), selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDatabase.delete(getTable(uri), getSelection(uri, selection), selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		mDatabase.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			mDatabase.setTransactionSuccessful();
			return results;
		} finally {
			mDatabase.endTransaction();
		}
	}
}
