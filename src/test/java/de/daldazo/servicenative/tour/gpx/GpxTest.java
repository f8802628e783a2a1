package de.daldazo.servicenative.tour.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** A GPX 1.1 file written by another app, read into the trip's GPX model. */
public class GpxTest {

    private static final String GPX = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"Other\">"
            + "<metadata><copyright author=\"Jane Citizen\"><year>2014</year>"
            + "<license>http://creativecommons.org/licenses/by/4.0/</license></copyright></metadata>"
            + "<rte><name>Coast</name><rtept lat=\"-33.80\" lon=\"151.20\"/></rte>"
            + "<trk><name>Coast</name>"
            + "<trkseg><trkpt lat=\"-33.80\" lon=\"151.20\"><time>2014-05-13T16:00:00Z</time></trkpt>"
            + "<trkpt lat=\"-33.81\" lon=\"151.20\"/>"
            + "<trkpt lat=\"-33.82\" lon=\"151.20\"><time>2014-05-13T16:02:00Z</time></trkpt></trkseg>"
            + "<trkseg><trkpt lat=\"-33.83\" lon=\"151.20\"><time>2014-05-13T16:03:00.500+10:00</time></trkpt>"
            + "<trkpt lat=\"-33.84\" lon=\"151.20\"/></trkseg><trkseg/></trk></gpx>";

    @Test
    public void readsRouteWithoutLinksAndCopyrightYearAndLicense() throws Exception {
        Gpx gpx = new Persister().read(Gpx.class, GPX);
        assertEquals("Coast", gpx.rtes.get(0).name);
        assertNull(gpx.metadata.getTime());
        assertEquals("2014", gpx.metadata.copyright.year);
        assertEquals("http://creativecommons.org/licenses/by/4.0/", gpx.metadata.copyright.license);
    }

    @Test
    public void timesWithoutFractionalSecondsOrNoTimeGiveTimesAndDurations() throws Exception {
        Trk trk = new Persister().read(Gpx.class, GPX).trks.get(0);
        assertEquals(1399996800000L, trk.trksegs.get(0).trkpts.get(0).getTime().getTime());
        assertEquals(1399960980500L, trk.trksegs.get(1).trkpts.get(0).getTime().getTime());
        assertNull(trk.trksegs.get(0).trkpts.get(1).getTime());
        // the second segment ends on a point without time, so only the first one counts
        assertEquals(2 * 60 * 1000L, trk.getDuration());
    }
}
