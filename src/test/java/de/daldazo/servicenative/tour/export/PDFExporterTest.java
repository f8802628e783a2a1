package de.daldazo.servicenative.tour.export;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.daldazo.servicenative.content.geo.GPSTracksDatabaseHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PDFExporterTest.OneLineGeocoder.class)
public class PDFExporterTest {

    /** The geocoder answers with one address line, as it mostly does */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Macquarie St, Sydney NSW 2000, Australia");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void noteIsListedUnderItsOneLineAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long track = GPSTracksDatabaseHelper.insertTrack(app);
        long segment = GPSTracksDatabaseHelper.insertSegment(app, track, 0);
        ContentValues values = new ContentValues();
        values.put("latitude", -33.86);
        values.put("longitude", 151.21);
        values.put("time", 1400000000000L);
        long waypoint = GPSTracksDatabaseHelper.insertWaypoint(app, track, segment, values);
        GPSTracksDatabaseHelper.insertMedia(app, track, segment, waypoint, Uri.EMPTY, Uri.EMPTY, "note", "Fuel stop");

        new PDFExporter(app, track).saveToFile();
        String page = new PdfTextExtractor(new PdfReader(app.getFileStreamPath("trips.pdf").getAbsolutePath())).getTextFromPage(2);
        assertTrue(page, page.contains("1 Macquarie St, Sydney NSW 2000, Australia"));
        assertTrue(page, !page.contains("null"));
    }
}
