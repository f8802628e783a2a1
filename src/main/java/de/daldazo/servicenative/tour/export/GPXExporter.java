/*
 * Turns one stored GPS track into a GPX document. init creates the Gpx root and sets its creator.
 * The constructor then calls exportTrack, which queries the track row, its segments and each
 * segment's waypoints from GPSTracksProvider and nests them as Trk, Trkseg and Trkpt.
 * writeToStream serializes the finished tree with Simple XML when AbstractExporter saves it as
 * "trips.gpx".
 */
package de.daldazo.servicenative.tour.export;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;
import de.daldazo.servicenative.tour.TripListActivity;
import de.daldazo.servicenative.tour.gpx.Gpx;
import de.daldazo.servicenative.tour.gpx.Trk;
import de.daldazo.servicenative.tour.gpx.Trkpt;
import de.daldazo.servicenative.tour.gpx.Trkseg;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.simpleframework.xml.core.Persister;

public class GPXExporter extends AbstractExporter {

    /**
     * Root of the GPX tree; it is created in init and filled during construction.
     */
    private Gpx mGpx;

    public GPXExporter(Context context, long id) {
        super(context, "trips.gpx", "application/xml", id);
    }

    @Deprecated
    public GPXExporter(TripListActivity context, TreeSet<Long> selectedIds) {
        // Delegates with track id 0; the set is not read.
        this(context, 0);
    }

    @Override
    protected void init() {
        mGpx = new Gpx();
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
            // The creator is the app name, a space, then versionName; if the package lookup fails,
            // only the app name is used.
            mGpx.creator = String.format("%s %s", mContext.getString(R.string.common_app_name), info.versionName);
        } catch(PackageManager.NameNotFoundException e) {
            mGpx.creator = mContext.getString(R.string.common_app_name);
        }
    }

    @Override
    protected void exportTrack(long trackId) {
        // Exactly one Trk is added per exporter, since exportTrack runs once from the constructor.
        mGpx.trks.add(getTrack(trackId));
    }

    /**
     * Reads the single track row at tracks/<id>. When there is no row, the Trk comes back with no
     * name and no segments.
     */
    private Trk getTrack(Long id) {
        Trk trk = new Trk();
        Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + id);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        int  colName = cursor.getColumnIndex("name");
        if(cursor.moveToFirst()) {
            trk.name = cursor.getString(colName);
            trk.addAll(getSegmentsForTrack(id));
        }
        cursor.close();
        return trk;
    }

    /**
     * Each segment row's _id forms the waypoint query. Segments without waypoints are left out, so
     * the GPX holds no empty trkseg.
     */
    private List<Trkseg> getSegmentsForTrack(Long id) {
        List<Trkseg> segs = new LinkedList<Trkseg>();
        Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + id + "/segments");
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        int colId = cursor.getColumnIndex("_id");
        while(cursor.moveToNext()) {
            long seg_id = cursor.getLong(colId);
            Trkseg seg = new Trkseg();
            seg.addAll(getWaypointsForSegment(id, seg_id));
            if(seg.trkpts.size() > 0) {
                segs.add(seg);
            }
        }
        cursor.close();
        return segs;
    }

    private Collection<Trkpt> getWaypointsForSegment(long trk_id, long seg_id) {
        List<Trkpt> pts = new LinkedList<Trkpt>();
        // Locale.US keeps the ids as ASCII digits in the URI path whatever the device locale is.
        Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, String.format(Locale.US, "tracks/%d/segments/%d/waypoints", trk_id, seg_id));
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        int colLat = cursor.getColumnIndex("latitude");
        int colLng = cursor.getColumnIndex("longitude");
        int colTime = cursor.getColumnIndex("time");
        while(cursor.moveToNext()) {
            Trkpt pt = new Trkpt();
            // Coordinates are read with getFloat, so the output carries float precision.
            pt.lat = cursor.getFloat(colLat);
            pt.lon = cursor.getFloat(colLng);
            // The time column holds epoch milliseconds and becomes the point's Date.
            long timeMillis = cursor.getLong(colTime);
            pt.setTime(new Date(timeMillis));
            pts.add(pt);
        }
        cursor.close();
        return pts;
    }

    @Override
    public void writeToStream(OutputStream os) throws Exception {
        // A new Persister writes the whole mGpx tree as XML into the given stream.
        new Persister().write(mGpx, os);
    }
}
