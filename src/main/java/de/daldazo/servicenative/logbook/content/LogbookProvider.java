/*
 * Content provider for the logbook database, built on the simpleprovider AbstractProvider, which
 * takes its tables and columns from the annotated inner classes. Refuels and tracks each have
 * their own URI under one authority. Most queries pass straight to the base class. A read of the
 * tracks URI with no projection instead runs hand-built SQL that adds a per-track count of
 * refuels.
 */
package de.daldazo.servicenative.logbook.content;

import android.database.Cursor;
import android.net.Uri;

import de.triplet.simpleprovider.AbstractProvider;
import de.triplet.simpleprovider.Column;
import de.triplet.simpleprovider.Column.FieldType;
import de.triplet.simpleprovider.Table;

public class LogbookProvider extends AbstractProvider {

	public static final String AUTHORITY = "de.daldazo.servicenative.logbook.content.LogbookProvider";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public static final Uri REFUELS_URI = Uri.withAppendedPath(CONTENT_URI, "refuels");

	public static final Uri TRACKS_URI = Uri.withAppendedPath(CONTENT_URI, "tracks");

	public static final String DATABASE_NAME = "LOGBOOK_DB";
	
	public static final String TABLE_REFUELS = "refuels";
	
	public static final String TABLE_TRACKS = "tracks";
	
	/**
	 * getSchemaVersion reports this value; the refuels table and the tracks start_time column are
	 * tagged since=2, which ties them to this version.
	 */
	private static final int CURRENT_VERSION = 2;
	
	@Override
	protected int getSchemaVersion() {
		return CURRENT_VERSION;
	}

	@Override
	protected String getDatabaseFileName() {
		return DATABASE_NAME;
	}

	@Override
	protected String getAuthority() {
		return AUTHORITY;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		// Only the exact tracks URI with a null projection takes this path. A track URI with an id
		// appended, or any explicit column list, goes to the base query and gets no num_refuels
		// column.
		if (projectionIn == null && url.equals(TRACKS_URI)) {
			// query the tracks table with some sort of placeholder for the number of refuels per track
			String subquery_s = "SELECT count(*) FROM %s WHERE %s > %s AND %s <= %s + %s";
			String subquery = String.format(subquery_s, TABLE_REFUELS, Refuel.KEY_MILEAGE, Track.KEY_START_KM, Refuel.KEY_MILEAGE, Track.KEY_START_KM, Track.KEY_DRIVEN_KM);
			
			String query_s = "SELECT *, (%s) as %s FROM %s%s ORDER BY %s;";
			// The caller's selection is spliced in as a WHERE clause, and rawQuery binds its ?
			// placeholders from selectionArgs. sortOrder is appended verbatim after ORDER BY.
			String query = String.format(query_s, subquery, Track.KEY_NUM_REFUELS, TABLE_TRACKS, selection == null ? "" : " WHERE " + selection, sortOrder);
			c = mDatabase.rawQuery(query, selectionArgs);
		} else {
			c = super.query(url, projectionIn, selection, selectionArgs, sortOrder);
		}
		return c;
	}
	
	@Table(value=TABLE_REFUELS, since=2)
	public class Refuel {

		@Column(value=FieldType.INTEGER, primaryKey = true)
		public static final String KEY_ID = "_id";

		@Column(FieldType.INTEGER)
		public static final String KEY_MILEAGE = "mileage";

		@Column(FieldType.INTEGER)
		public static final String KEY_DATE = "date";

		@Column(FieldType.INTEGER)
		public static final String KEY_PRICE_LITER = "price_liter";

		@Column(FieldType.INTEGER)
		public static final String KEY_TOTAL_PRICE = "total_price";

		@Column(FieldType.INTEGER)
		public static final String KEY_LITER = "liter";

		@Column(FieldType.TEXT)
		public static final String KEY_IMAGE_PATH = "image_path";
		
	}
	
	@Table(TABLE_TRACKS)
	public class Track {

		@Column(value=FieldType.INTEGER, primaryKey = true)
		public static final String KEY_ID = "_id";

		@Column(FieldType.TEXT)
		public static final String KEY_START_NAME = "start_name";

		@Column(FieldType.INTEGER)
		public static final String KEY_START_LAT = "start_lat";

		@Column(FieldType.INTEGER)
		public static final String KEY_START_LNG = "start_lng";

		@Column(FieldType.TEXT)
		public static final String KEY_GOAL_NAME = "goal_name";

		@Column(FieldType.INTEGER)
		public static final String KEY_GOAL_LAT = "goal_lat";

		@Column(FieldType.INTEGER)
		public static final String KEY_GOAL_LNG = "goal_lng";

		@Column(FieldType.INTEGER)
		public static final String KEY_DRIVEN_KM = "driven_km";

		@Column(FieldType.INTEGER)
		public static final String KEY_START_KM = "start_km";

		public static final String KEY_NUM_REFUELS = "num_refuels";

		@Column(FieldType.INTEGER)
		public static final String KEY_PRIVATE_USAGE = "private_usage";

		@Column(FieldType.TEXT)
		public static final String KEY_PURPOSE = "purpose";
		
		@Column(FieldType.INTEGER)
		public static final String KEY_JULIAN_DAY = "julian_day";
		
		@Column(since=2, value=FieldType.INTEGER)
		public static final String KEY_START_TIME = "start_time";
		
	}
	
}
