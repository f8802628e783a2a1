/*
 * Lays out one track as a PDF. The first page has the track title, date, duration and distance,
 * plus the map screenshot if one was saved. When the track has photos or notes, a further page
 * lists them grouped by waypoint. All drawing goes into an ExtPDFWriter created in init for
 * "trips.pdf"; saveToFile only closes that writer rather than streaming through Utils. Each
 * waypoint group is headed by a running number and a Geocoder address, or by formatted coordinates
 * when no address is found.
 */
package de.daldazo.servicenative.tour.export;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.dorvivia.pdf.ExtPDFWriter;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.graphics.BitmapFactory;
import de.daldazo.servicenative.tour.ScreenshotActivity;
import de.daldazo.servicenative.tour.TourUtils;
import de.daldazo.servicenative.tour.TripListActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.TreeSet;

public class PDFExporter extends AbstractExporter {

    /**
     * Size for thumbnails and the note icon, and also the vertical step used to close a row of
     * images.
     */
    private static final int sMaxImageSize = 100;

    /**
     * Size passed for the centred map screenshot.
     */
    private static final int sMapSize = 300;

    private ExtPDFWriter mPdfWriter;

    public PDFExporter(Context context, long id) {
        super(context, "trips.pdf", "application/pdf", id);
    }

    @Deprecated
    public PDFExporter(TripListActivity context, TreeSet<Long> selectedIds) {
        this(context, 0);
    }

    @Override
    protected void init() {
        mPdfWriter = new ExtPDFWriter(mContext, mFileName);
    }

    @Override
    protected void exportTrack(long trackId) {
        Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + trackId);
        String[] projection = {
                "name",
                "length",
                "duration",
                "created_at"
        };
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        // The title and info lines read this first row, so the track row must exist.
        cursor.moveToFirst();
        mPdfWriter.addHeader(TourUtils.getTitle(mContext, cursor));
        mPdfWriter.newLine(5);
        addInfoLine(R.string.trips_export_label_date, TourUtils.getDate(cursor));
        addInfoLine(R.string.trips_export_label_duration, TourUtils.getDuration(cursor));
        addInfoLine(R.string.trips_export_label_distance, TourUtils.getLength(cursor));
        cursor.close();
        // Loads the image stored under ScreenshotActivity.SCREENSHOT_IMAGE_FILE in the app's files
        // directory. When it is absent or cannot be decoded, the map is skipped.
        Bitmap screenshot = BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + ScreenshotActivity.SCREENSHOT_IMAGE_FILE);
        if(screenshot != null) {
            mPdfWriter.addCenteredImage(screenshot, sMapSize);
        }

        /*
            query and parse media for track
         */

        uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, "tracks/" + trackId + "/media");
        String[] mediaProjection = {
                "media.*",
                "latitude",
                "longitude"
        };

        // The grouping below only merges consecutive rows with the same waypoint_id, so rows of
        // one waypoint separated by another waypoint produce a second numbered group.
        String selection = "type = 'photo' or type = 'note'";

        cursor = mContext.getContentResolver().query(uri, mediaProjection, selection, null, "_id ASC");
        // With no media the document ends after the first page, with no empty second page added.
        if(cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        mPdfWriter.newPage();
        mPdfWriter.newLine(15);

        /*
            setup columns
         */
        int colWaypointId = cursor.getColumnIndex("waypoint_id");
        int colLatitude = cursor.getColumnIndex("latitude");
        int colLongitude = cursor.getColumnIndex("longitude");
        int colType = cursor.getColumnIndex("type");
        int colThumbUri = cursor.getColumnIndex("thumb");
        int colData = cursor.getColumnIndex("data");

        Geocoder geocoder = new Geocoder(mContext);
        // Starting at -1 makes the first row always open a group, as long as no waypoint id is -1.
        long lastWaypointId = -1;
        int index = 0;
        // x counts photos already placed in the current row, from 0 to 3.
        int x = 0;
        while(cursor.moveToNext()) {
            mPdfWriter.newLine(5);
            long waypointId = cursor.getLong(colWaypointId);
            if(waypointId != lastWaypointId) {
                // A half-filled photo row left by the previous waypoint is closed by advancing one
                // image height.
                if(x > 0) {
                    mPdfWriter.newLine(sMaxImageSize);
                }
                mPdfWriter.addLine(0);
                mPdfWriter.newLine(5);
                lastWaypointId = waypointId;
                // index numbers the groups 1, 2, 3 in cursor order.
                index++;
                x = 0;

                /*
                    add a new index for this waypoint
                 */

                mPdfWriter.addText(10, 0, 14, 1, String.valueOf(index) + ".");

                /*
                    get the address for this location and add to the document or
                    the coordinates, if no address available
                 */

                float lat = cursor.getFloat(colLatitude);
                float lng = cursor.getFloat(colLongitude);
                Address waypoint = getAddress(geocoder, lat, lng);
                String address;
                if(waypoint != null) {
                    address = waypoint.getAddressLine(1) == null ? waypoint.getAddressLine(0) : waypoint.getAddressLine(0) + ", " + waypoint.getAddressLine(1);
                } else {
                    address = LocationConverter.convert(lat, lng);
                }
                mPdfWriter.addText(40, -18, 12, 1, address);
                mPdfWriter.newLine(20);
            }
            String type = cursor.getString(colType);
            if(type.equals("photo")) {
                // The two offset arguments are 40 + x·110 and −x·113. For x = 2 that gives 260 and
                // −226.
                mPdfWriter.addImage(cursor.getString(colThumbUri), sMaxImageSize, 40 + x * (sMaxImageSize + 10), -x * (sMaxImageSize + 13));
                x++;
                // Four photos fill a row. After the fourth, x resets and the writer advances one
                // image height before the next photo.
                if(x == 4) {
                    x = 0;
                    mPdfWriter.newLine(sMaxImageSize);
                }
            } else {
                // A note always starts on its own line, so an open photo row is closed first.
                if(x > 0) {
                    mPdfWriter.newLine(sMaxImageSize);
                    x = 0;
                }
                // Draws the note icon with the note's data text beside it, then advances one image
                // height so the next entry starts below.
                mPdfWriter.addImage(40, mContext, R.drawable.tour_export_note, sMaxImageSize);
                mPdfWriter.addText(150, -100, 12, 2, cursor.getString(colData));
                mPdfWriter.newLine(sMaxImageSize);
            }
        }
        cursor.close();
    }

    /**
     * Writes a bold label from the string resource, followed by its value.
     */
    private void addInfoLine(int keyResId, String value) {
        mPdfWriter.newLine(5);
        mPdfWriter.addBoldTextLine(getString(keyResId), 10);
        mPdfWriter.addText(60, -18, value);
    }

    @Override
    public boolean saveToFile() {
        // Closing the writer is the whole save step here, and success is always reported.
        mPdfWriter.close();
        return true;
    }

    @Override
    public void writeToStream(OutputStream os) throws Exception {
        mPdfWriter.close();
    }

    /*
        get address for coordinates
     */

    private static final Address getAddress(Geocoder geocoder, double lat, double lng) {
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if(addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
