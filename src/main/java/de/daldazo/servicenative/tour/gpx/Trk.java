package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * X trkseg A Track Segment holds a list of Track Points which are logically
 * connected in order. To represent a single GPS track where GPS reception was
 * lost, or the GPS receiver was turned off, start a new Track Segment for each
 * continuous span of track data.
 *
 *         # <trk> represents a track - an ordered list of points describing a
 *         # path. # <trkseg> represents a track segment. A track is a list of
 *         # segments.
 */
public class Trk implements Serializable {
	private static final long serialVersionUID = -1809989582149806971L;

	@Element(required = false)
	public String name;
	@Element(required = false)
	public String cmt;
	@Element(required = false)
	public String desc;
	@Element(required = false)
	public String src;

	@ElementList(inline = true, required = false)
	public ArrayList<Link> links = new ArrayList<Link>();

	@ElementList(inline = true, required = false)
	public ArrayList<Trkseg> trksegs = new ArrayList<Trkseg>();

	public void add(final Link l) {
		links.add(l);
	}

	public void add(final Trkseg seg) {
		trksegs.add(seg);
	}

	/**
	 * A null collection is ignored; segments are appended in iteration order.
	 */
	public void addAll(final Collection<Trkseg> segs) {
		if(segs != null){
			for (Trkseg seg : segs) {
				trksegs.add(seg);
			}
		}
	}

	/**
	 * Raw time text of the first point in the first segment; null if either is empty or missing.
	 */
	public String getTime(){
		String s = null;
		if(trksegs != null && trksegs.size()!=0){
			final Trkseg seg = trksegs.get(0);
			if((seg != null) && (seg.trkpts != null) && (seg.trkpts.size() != 0)){
				final Trkpt pt = seg.trkpts.get(0);
				if(pt != null){
					s = pt.time;
				}
			}
		}
		return s;
	}

	/**
	 * Sums segment durations in milliseconds, so gaps between segments are not counted. Example:
	 * segments of 600000 and 900000 ms give 1500000.
	 */
	public long getDuration(){
		long duration = 0;

		for (Trkseg seg : trksegs) {
			duration += seg.getDuration();
		}

		return duration;
	}

}
