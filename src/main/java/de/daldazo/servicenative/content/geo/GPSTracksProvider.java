package de.daldazo.servicenative.content.geo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Gives access to the recorded trips in gps.db: tracks, their segments, waypoints and media
 */
public class GPSTracksProvider extends ContentProvider {

	public static final String AUTHORITY = "de.daldazo.service.gpstracks";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final int TRACKS = 1;
	private static final int TRACK = 2;
	private static final int SEGMENTS = 3;
	private static final int SEGMENT_WAYPOINTS = 4;
	private static final int WAYPOINT_MEDIA_INSERT = 5;
	private static final int TRACK_WAYPOINTS = 6;
	private static final int TRACK_MEDIA = 7;
	private static final int WAYPOINT_MEDIA = 8;
	private static final int MEDIA = 9;

	private static final String WAYPOINTS_JOIN = "waypoints JOIN segments ON waypoints.segment_id = segments._id";
	private static final String MEDIA_JOIN = "media JOIN waypoints ON media.waypoint_id = waypoints._id"
			+ " JOIN segments ON media.segment_id = segments._id";

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, "tracks", TRACKS);
		sMatcher.addURI(AUTHORITY, "tracks/#", TRACK);
		sMatcher.addURI(AUTHORITY, "tracks/#/segments", SEGMENTS);
		// before the first position the map adds its media with the segment and waypoint -1;
		// both share the segment's node, as the matcher takes the first child that fits
		sMatcher.addURI(AUTHORITY, "tracks/#/segments/*/waypoints", SEGMENT_WAYPOINTS);
		sMatcher.addURI(AUTHORITY, "tracks/#/segments/*/waypoints/*/media", WAYPOINT_MEDIA_INSERT);
		sMatcher.addURI(AUTHORITY, "tracks/#/waypoints", TRACK_WAYPOINTS);
		sMatcher.addURI(AUTHORITY, "tracks/#/media", TRACK_MEDIA);
		sMatcher.addURI(AUTHORITY, "tracks/#/waypoints/#/media", WAYPOINT_MEDIA);
		sMatcher.addURI(AUTHORITY, "media/#", MEDIA);
	}

	private GPSTracksDatabaseHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new GPSTracksDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table;
		String where;
		String order;
		String[] ids;

		switch (sMatcher.match(uri)) {
		case TRACKS:
			table = GPSTracksDatabaseHelper.Tracks.TABLE;
			where = null;
			ids = new String[0];
			order = "created_at DESC";
			break;
		case TRACK:
			table = GPSTracksDatabaseHelper.Tracks.TABLE;
			where = "_id = ?";
			ids = new String[] { path.get(1) };
			order = null;
			break;
		case SEGMENTS:
			table = GPSTracksDatabaseHelper.Segments.TABLE;
			where = "track_id = ?";
			ids = new String[] { path.get(1) };
			order = "_id";
			break;
		case SEGMENT_WAYPOINTS:
			table = GPSTracksDatabaseHelper.Waypoints.TABLE;
			where = "segment_id = ?";
			ids = new String[] { path.get(3) };
			order = "time, _id";
			break;
		case TRACK_WAYPOINTS:
			table = WAYPOINTS_JOIN;
			where = "segments.track_id = ?";
			ids = new String[] { path.get(1) };
			order = "waypoints._id";
			break;
		case TRACK_MEDIA:
			table = MEDIA_JOIN;
			where = "media.track_id = ?";
			ids = new String[] { path.get(1) };
			order = "media._id";
			// the joined tables all have an _id column
			if (sortOrder != null) {
				sortOrder = sortOrder.replaceAll("(^|[^.\\w])_id\\b", "$1media._id");
			}
			break;
		case WAYPOINT_MEDIA:
			table = GPSTracksDatabaseHelper.Media.TABLE;
			where = "track_id = ? AND waypoint_id = ?";
			ids = new String[] { path.get(1), path.get(3) };
			order = "_id";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (!TextUtils.isEmpty(selection)) {
			where = where == null ? selection : where + " AND (" + selection + ")";
		}
		String[] args = ids;
		if (selectionArgs != null) {
			args = new String[ids.length + selectionArgs.length];
			System.arraycopy(ids, 0, args, 0, ids.length);
			System.arraycopy(selectionArgs, 0, args, ids.length, selectionArgs.length);
		}

		Cursor c = mHelper.getReadableDatabase().query(table, projection, where, args, null, null,
				sortOrder != null ? sortOrder : order);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		ContentValues v = new ContentValues(values);
		String table;
		Uri notify;

		switch (sMatcher.match(uri)) {
		case TRACKS:
			table = GPSTracksDatabaseHelper.Tracks.TABLE;
			notify = uri;
			break;
		case SEGMENTS:
			table = GPSTracksDatabaseHelper.Segments.TABLE;
			v.put(GPSTracksDatabaseHelper.Segments.TRACK, Long.parseLong(path.get(1)));
			notify = uri;
			break;
		case SEGMENT_WAYPOINTS:
			table = GPSTracksDatabaseHelper.Waypoints.TABLE;
			v.put(GPSTracksDatabaseHelper.Waypoints.SEGMENT, Long.parseLong(path.get(3)));
			// the map observes the waypoints of the whole track
			notify = Uri.withAppendedPath(CONTENT_URI, "tracks/" + path.get(1) + "/waypoints");
			break;
		case WAYPOINT_MEDIA_INSERT:
			table = GPSTracksDatabaseHelper.Media.TABLE;
			v.put(GPSTracksDatabaseHelper.Media.TRACK, Long.parseLong(path.get(1)));
			v.put(GPSTracksDatabaseHelper.Media.SEGMENT, Long.parseLong(path.get(3)));
			v.put(GPSTracksDatabaseHelper.Media.WAYPOINT, Long.parseLong(path.get(5)));
			notify = Uri.withAppendedPath(CONTENT_URI, "tracks/" + path.get(1) + "/media");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		long id = mHelper.getWritableDatabase().insertOrThrow(table, null, v);
		getContext().getContentResolver().notifyChange(notify, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (sMatcher.match(uri) != TRACK) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// only rows that really change are written, so that a reload of the map
		// storing the same thumb again does not notify the map once more
		StringBuilder where = new StringBuilder("_id = ? AND (0");
		String[] args = new String[values.size() + 1];
		args[0] = uri.getLastPathSegment();
		int i = 1;
		for (String key : values.keySet()) {
			where.append(" OR ").append(key).append(" IS NOT ?");
			Object value = values.get(key);
			args[i++] = value == null ? null : value.toString();
		}
		where.append(")");

		int count = mHelper.getWritableDatabase().update(GPSTracksDatabaseHelper.Tracks.TABLE, values,
				where.toString(), args);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String[] id = { uri.getLastPathSegment() };
		int count;

		switch (sMatcher.match(uri)) {
		case TRACK:
			db.beginTransaction();
			try {
				db.delete(GPSTracksDatabaseHelper.Media.TABLE, "track_id = ?", id);
				db.delete(GPSTracksDatabaseHelper.Waypoints.TABLE,
						"segment_id IN (SELECT _id FROM segments WHERE track_id = ?)", id);
				db.delete(GPSTracksDatabaseHelper.Segments.TABLE, "track_id = ?", id);
				count = db.delete(GPSTracksDatabaseHelper.Tracks.TABLE, "_id = ?", id);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case MEDIA:
			count = db.delete(GPSTracksDatabaseHelper.Media.TABLE, "_id = ?", id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
