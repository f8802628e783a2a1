/*
 * Holds the ordered points of one track segment and derives the segment's elapsed time from the
 * first and last timestamps, parsed with the shared GPX date format.
 */
package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.simpleframework.xml.ElementList;

public class Trkseg implements Serializable{
	private static final long serialVersionUID = -4782462053223676167L;

	@ElementList(inline = true, required = false, name="trkpt")
	public ArrayList<Trkpt> trkpts = new ArrayList<Trkpt>();

	public void add(final Trkpt point){
		trkpts.add(point);
	}

	public void addAll(final Collection<Trkpt> pts){
		if(pts != null){
			for (Trkpt pt : pts) {
				trkpts.add(pt);
			}
		}
	}

	public long getDuration(){
		long duration = 0;
		// With fewer than two points the result is 0, and points in between are never read.
		if((trkpts != null) && (trkpts.size() >= 2)){
			final String start = trkpts.get(0).time;
			final String end = trkpts.get(trkpts.size()-1).time;

            if((start != null) && (end != null)){
                try {
                    final Date dtStart = GpxDateFormat.FORMAT.parse(start);

                    final Date dtEnd = GpxDateFormat.FORMAT.parse(end);

                    // The result is in milliseconds, so 10:00:00.000 to 10:30:00.500 gives
                    // 1800500, and an end earlier than the start gives a negative value.
                    duration = dtEnd.getTime() - dtStart.getTime();
                } catch (ParseException e) {
                    // If either time can't be parsed, the trace is printed and the result stays 0.
                    e.printStackTrace();
                }
            }
		}

		return duration;
	}
}
