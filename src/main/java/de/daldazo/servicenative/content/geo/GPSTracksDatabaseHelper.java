/*
 * Defines the SQLite schema of the GPS database (tracks, segments, waypoints and media), migrates
 * older database files up to the current version, and offers static helpers that write tracks and
 * their parts. The nested classes hold column names and SQL types and build each CREATE statement
 * from them; onCreate runs those statements and onUpgrade applies per-version steps. The static
 * helpers never touch the database directly. They address GPSTracksProvider with nested paths such
 * as tracks/{id}/segments/{id}/waypoints/{id}/media, parse the new row id from the returned URI,
 * and call BackupManager.dataChanged after each write.
 */
package de.daldazo.servicenative.content.geo;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import de.daldazo.servicenative.graphics.BitmapFactory;
import de.daldazo.servicenative.tour.TourUtils;
import de.daldazo.servicenative.utils.ImageResponseHandler;

import java.io.File;
import java.util.Locale;

public class GPSTracksDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing files, where every step
	 * is keyed to the version that introduced it.
	 */
	private static final int DATABASE_VERSION = 5;
	public static final String DATABASE_NAME = "gps.db";

	public static final String NOTE_TYPE = "note";
	public static final String PHOTO_TYPE = "photo";
	public static final String RECORD_TYPE = "record";

	public GPSTracksDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Column names are paired with their SQL types, and CREATE_STATEMENT joins them in declaration
	 * order.
	 */
	public static final class Tracks {

		static final String TABLE = "tracks";

		public static final String _ID = "_id";
		public static final String NAME = "name";
		public static final String CREATED_AT = "created_at";
		public static final String DURATION = "duration";
		public static final String LENGTH = "length";
		public static final String THUMB = "thumb";

		static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
		static final String NAME_TYPE = "TEXT";
		static final String CREATED_AT_TYPE = "INTEGER NOT NULL";
		static final String DURATION_TYPE = "INTEGER";
		static final String LENGTH_TYPE = "REAL";
		static final String THUMB_TYPE = "TEXT";

		/**
		 * Each column needs its own "%s %s" pair in the pattern together with its name and type
		 * arguments. With too few arguments, String.format throws.
		 */
		static final String CREATE_STATEMENT = String.format(
				"CREATE TABLE %s( "
						+ "%s %s, " + "%s %s, " + "%s %s, " + "%s %s, "
						+ "%s %s, " + "%s %s"
						+ ");",
				TABLE, 
				_ID, _ID_TYPE, 
				NAME, NAME_TYPE, 
				CREATED_AT, CREATED_AT_TYPE, 
				DURATION, DURATION_TYPE,
				LENGTH, LENGTH_TYPE, 
				THUMB, THUMB_TYPE);
	}

	public static final class Segments {

		static final String TABLE = "segments";

		public static final String _ID = "_id";
		/**
		 * This column links a segment to its track and is written by the provider from the URI
		 * path rather than by callers.
		 */
		static final String TRACK = "track_id";
		public static final String MOVEMENT = "movement_type";

		static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
		static final String TRACK_TYPE = "INTEGER NOT NULL";
		static final String MOVEMENT_TYPE = "INTEGER NOT NULL";

		static final String CREATE_STATMENT = String.format(
				"CREATE TABLE %s( " 
						+ "%s %s, " + "%s %s, " + "%s %s" + ");",
				TABLE, 
				_ID, _ID_TYPE, 
				TRACK, TRACK_TYPE, 
				MOVEMENT, MOVEMENT_TYPE);
	}

	public static final class Waypoints {

		public static final String TABLE = "waypoints";

		public static final String _ID = "_id";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String TIME = "time";
		public static final String SPEED = "speed";
		/**
		 * This column links each waypoint to the segment it belongs to.
		 */
		public static final String SEGMENT = "segment_id";
		public static final String ACCURACY = "accuracy";
		public static final String ALTITUDE = "altitude";
		public static final String BEARING = "bearing";

		static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
		static final String LATITUDE_TYPE = "REAL NOT NULL";
		static final String LONGITUDE_TYPE = "REAL NOT NULL";
		static final String TIME_TYPE = "INTEGER NOT NULL";
		static final String SPEED_TYPE = "REAL";
		static final String SEGMENT_TYPE = "INTEGER NOT NULL";
		static final String ACCURACY_TYPE = "REAL";
		static final String ALTITUDE_TYPE = "REAL";
		static final String BEARING_TYPE = "REAL";

		static final String CREATE_STATEMENT = String
				.format("CREATE TABLE %s( "
								+ "%s %s, " + "%s %s, " + "%s %s, "
								+ "%s %s, " + "%s %s, " + "%s %s, "
								+ "%s %s, " + "%s %s, " + "%s %s"
								+ ");", TABLE, 
						_ID, _ID_TYPE, 
						LATITUDE, LATITUDE_TYPE,
						LONGITUDE, LONGITUDE_TYPE, 
						TIME, TIME_TYPE, 
						SPEED, SPEED_TYPE, 
						SEGMENT, SEGMENT_TYPE,
						ACCURACY, ACCURACY_TYPE,
						ALTITUDE, ALTITUDE_TYPE,
						BEARING, BEARING_TYPE);
	}

	/**
	 * Each media row is tied to a track, a segment and a waypoint, and all three columns are NOT
	 * NULL.
	 */
	public static final class Media {

		public static final String TABLE = "media";

		public static final String _ID = "_id";
		public static final String TRACK = "track_id";
		public static final String SEGMENT = "segment_id";
		public static final String WAYPOINT = "waypoint_id";
		public static final String URI = "uri";
		public static final String THUMB = "thumb";
		public static final String TYPE = "type";
		public static final String DATA = "data";

		static final String _ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
		static final String TRACK_TYPE = "INTEGER NOT NULL";
		static final String SEGMENT_TYPE = "INTEGER NOT NULL";
		static final String WAYPOINT_TYPE = "INTEGER NOT NULL";
		static final String URI_TYPE = "TEXT";
		static final String THUMB_TYPE = "TEXT";
		static final String TYPE_TYPE = "TEXT";
		static final String DATA_TYPE = "TEXT";

		static final String CREATE_STATEMENT = String.format(
				"CREATE TABLE %s (" 
						+ "%s %s, " + "%s %s, " + "%s %s, "
						+ "%s %s, " + "%s %s, " + "%s %s, " 
						+ "%s %s, " + "%s %s" + ");", TABLE, 
						_ID, _ID_TYPE, 
						TRACK, TRACK_TYPE,
						SEGMENT, SEGMENT_TYPE, 
						WAYPOINT, WAYPOINT_TYPE, 
						URI, URI_TYPE,
						THUMB, THUMB_TYPE,
						TYPE, TYPE_TYPE,
						DATA, DATA_TYPE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// A fresh database at version 5 gets all columns, including type, data and thumb, from
		// these statements, and onUpgrade never runs for it.
		db.execSQL(Tracks.CREATE_STATEMENT);
		db.execSQL(Segments.CREATE_STATMENT);
		db.execSQL(Waypoints.CREATE_STATEMENT);
		db.execSQL(Media.CREATE_STATEMENT);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here
		// the old tables are kept unchanged and the versions are only logged.
		Log.i("onDowngrade", oldVersion + " " + newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("onUpgrade", oldVersion + " " + newVersion);

		// Each block runs only when the upgrade crosses its version. For example, 1→5 runs all
		// four blocks in order, and 3→5 runs only the blocks for 4 and 5.
		if (oldVersion < 2 && newVersion >= 2) {
			try {
				// Existing media rows receive the default type "photo".
				db.execSQL("ALTER TABLE " + Media.TABLE + " ADD COLUMN "
						+ Media.TYPE + " TEXT DEFAULT \"" + PHOTO_TYPE + "\"");
			} catch (Exception e) {
				// A failure, such as the column already existing, is logged, and the later steps
				// still run.
				Log.d("", "Could not add column type", e);
			}
		}

		if (oldVersion < 3 && newVersion >= 3) {
			try {
				db.execSQL("ALTER TABLE " + Media.TABLE + " ADD COLUMN "
						+ Media.DATA + " TEXT DEFAULT \"\"");
			} catch (Exception e) {
				Log.d("", "Could not add column data", e);
			}
		}

		if (oldVersion < 4 && newVersion >= 4) {
			try {
				db.execSQL("ALTER TABLE " + Tracks.TABLE + " ADD COLUMN "
						+ Tracks.THUMB + " TEXT DEFAULT \"\"");
			} catch (Exception e) {
				Log.d("", "Could not add column thumb", e);
			}
		}
		
		if (oldVersion < 5 && newVersion >= 5) {
			// The thumbnails of tracks and of media rows are both converted to files.
			update5(db, Tracks.TABLE, Tracks.THUMB, Tracks._ID);
			update5(db, Media.TABLE, Media.THUMB, Media._ID);
		}
	}

	// Moves thumbnails stored inline as Base64 into image files and stores their paths instead
	private void update5(SQLiteDatabase db, String table, String thumCol, String idCol) {
		// Only the id and thumb columns are read, for every row of the table.
		Cursor cursor = db.query(table, new String[]{idCol, thumCol}, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			db.beginTransaction();
			try {
				do {
					String thumb = cursor.getString(cursor.getColumnIndex(thumCol));
					
					// A value that names an existing file counts as already migrated, and null or
					// empty values are skipped. Any other value is decoded as Base64 image data.
					if (thumb != null && thumb.length() > 0 && !new File(thumb).exists()) {
						int id = cursor.getInt(cursor.getColumnIndex(idCol));
						// The file location is derived from the row's own id, which is a track id
						// or a media id depending on the table.
						String path = String.format(TourUtils.PATH_TRIP_PHOTO, id);
						Uri thumbUri = ImageResponseHandler.saveOnSDCard(path, BitmapFactory.decodeBase64(thumb), "thumb", true);
						
						ContentValues values = new ContentValues();
						// The Base64 text is replaced by the encoded path of the saved file.
						values.put(thumCol, thumbUri.getEncodedPath());
						db.update(table, values, idCol + " = ?", new String[]{String.valueOf(id)});
					}
				} while (cursor.moveToNext());
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		// The cursor is closed whether or not the table had rows.
		cursor.close();
	}
	
	/**
	 * Inserts a new track
	 * 
	 * @param context
	 * @return the id of the new track
	 */
	public static long insertTrack(final Context context) {
		final ContentValues values = new ContentValues(1);
		// Only created_at is set; name, duration, length and thumb start empty.
		values.put(Tracks.CREATED_AT, System.currentTimeMillis());
		final Uri newTrack = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, Tracks.TABLE);

		final Uri inserted = context.getContentResolver().insert(newTrack, values);

		new BackupManager(context).dataChanged();
		
		// The new id is read from the last segment of the URI returned by the provider, as in
		// tracks/12, which gives 12.
		return Long.parseLong(inserted.getLastPathSegment());
	}

	public static int updateTrack(Context context, long trackId, ContentValues values) {
		final Uri path = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI,
				String.format(Locale.US, Tracks.TABLE + "/%d", trackId));
		int update = context.getContentResolver().update(path, values, null, null);

		new BackupManager(context).dataChanged();
		
		return update;
	}

	/**
	 * Inserts a new segment of the given track
	 * 
	 * @param context
	 * @param trackId
	 * @return the id of the new segment
	 */
	public static long insertSegment(final Context context,
			final long trackId, int movement_type) {
		final ContentValues values = new ContentValues(1);
		// Only the movement type is stored in the values, because the track id travels in the URI
		// path.
		values.put(GPSTracksDatabaseHelper.Segments.MOVEMENT, movement_type);

		final Uri segmentsUri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI,
				String.format(Locale.US, Tracks.TABLE + "/%d/" + Segments.TABLE, trackId));

		final Uri newSegment = context.getContentResolver().insert(segmentsUri, values);

		new BackupManager(context).dataChanged();
		
		return Long.parseLong(newSegment.getLastPathSegment());
	}

	public static long insertWaypoint(Context context, long tid, long sid, ContentValues values) {
		// The path is built by concatenation. For example, tid 3 and sid 7 give
		// tracks/3/segments/7/waypoints.
		final Uri segmentsUri = Uri
				.withAppendedPath(GPSTracksProvider.CONTENT_URI, Tracks.TABLE + 
						"/" + tid + "/" + Segments.TABLE + "/" + sid + "/" + Waypoints.TABLE);

		final Uri newWaypoint = context.getContentResolver().insert(segmentsUri,
				values);

		new BackupManager(context).dataChanged();
		
		return Long.parseLong(newWaypoint.getLastPathSegment());
	}
	
	public static int removeTrack(Context context, long trackId) {
		
		// The track is addressed by id alone, as tracks/{trackId}.
		final Uri toDelete = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI,
				Tracks.TABLE + "/" + trackId);

		int delete = context.getContentResolver().delete(toDelete, null, null);

		new BackupManager(context).dataChanged();
		
		return delete;
	}
	
	public static long insertMedia(final Context context, final long tid, final long sid,
			final long wid, final Uri uri, final Uri thumb, final String type,
			String data) {

		final Uri mediaUri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI,
				String.format(Locale.US, Tracks.TABLE + "/%d/" + Segments.TABLE + "/%d/" + Waypoints.TABLE + "/%d/" + Media.TABLE, tid, sid, wid));

		final ContentValues values = new ContentValues();
		values.put(GPSTracksDatabaseHelper.Media.URI, uri.toString());
		// The uri column holds the full URI string, while thumb holds only the encoded path, the
		// same form that update5 writes.
		values.put(GPSTracksDatabaseHelper.Media.THUMB, thumb.getEncodedPath());
		values.put(GPSTracksDatabaseHelper.Media.TYPE, type);
		values.put(GPSTracksDatabaseHelper.Media.DATA, data);

		final Uri newMedia = context.getContentResolver().insert(mediaUri, values);

		new BackupManager(context).dataChanged();
		
		try {
			// The id is parsed first, and the finally block then logs the request URI, the values
			// and the returned URI before the id is returned.
			return Long.parseLong(newMedia.getLastPathSegment());
		} finally {
			Log.i("IM", mediaUri.toString());
			Log.i("IM", values.toString());
			Log.i("IM", newMedia.toString());
		}
	}

	public static int removeMedia(final Context context, final long mediaId) {
		final Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI,
				"media/" + mediaId);
		final int removed = context.getContentResolver().delete(uri, null, null);

		new BackupManager(context).dataChanged();
		
		return removed;
	}
	
}
