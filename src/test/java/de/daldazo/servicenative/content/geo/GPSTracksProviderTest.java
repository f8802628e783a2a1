package de.daldazo.servicenative.content.geo;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSTracksProviderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private long waypoint(long track, long segment, double lat) {
        ContentValues values = new ContentValues();
        values.put("latitude", lat);
        values.put("longitude", 151.2);
        values.put("time", 1000L);
        return GPSTracksDatabaseHelper.insertWaypoint(mContext, track, segment, values);
    }

    private Cursor query(String path, String[] projection, String selection, String sort) {
        ContentResolver resolver = mContext.getContentResolver();
        return resolver.query(Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, path), projection, selection, null, sort);
    }

    @Test
    public void mediaOfATrackJoinTheirWaypointAndRemovingTheTrackRemovesAll() {
        long track = GPSTracksDatabaseHelper.insertTrack(mContext);
        long segment = GPSTracksDatabaseHelper.insertSegment(mContext, track, 1);
        long first = waypoint(track, segment, -33.8);
        long second = waypoint(track, segment, -33.9);
        GPSTracksDatabaseHelper.insertMedia(mContext, track, segment, first, Uri.EMPTY, Uri.EMPTY, "note", "a");
        GPSTracksDatabaseHelper.insertMedia(mContext, track, segment, second, Uri.EMPTY, Uri.EMPTY, "record", "");
        GPSTracksDatabaseHelper.insertMedia(mContext, track, segment, second, Uri.EMPTY, Uri.EMPTY, "note", "b");
        long other = GPSTracksDatabaseHelper.insertTrack(mContext);
        long otherSegment = GPSTracksDatabaseHelper.insertSegment(mContext, other, 0);
        GPSTracksDatabaseHelper.insertMedia(mContext, other, otherSegment, waypoint(other, otherSegment, 1), Uri.EMPTY,
                Uri.EMPTY, "note", "c");

        // the PDF export's query: an OR selection and an unqualified sort order
        Cursor c = query("tracks/" + track + "/media", new String[] { "media.*", "latitude", "longitude" },
                "type = 'photo' or type = 'note'", "_id ASC");
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals("b", c.getString(c.getColumnIndex("data")));
        assertEquals(-33.9, c.getDouble(c.getColumnIndex("latitude")), 1e-9);
        c.close();

        c = query("tracks/" + track + "/waypoints", new String[] { "waypoints.*", "movement_type" }, null, null);
        c.moveToLast();
        assertEquals(second, c.getLong(c.getColumnIndex("_id")));
        assertEquals(1, c.getInt(c.getColumnIndex("movement_type")));
        c.close();

        GPSTracksDatabaseHelper.removeTrack(mContext, track);
        c = query("tracks/" + track + "/waypoints/" + second + "/media", new String[] { "media.*" }, null, null);
        assertEquals(0, c.getCount());
        c.close();
        c = query("tracks", null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
