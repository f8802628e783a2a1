package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Higher level information about a waypoint. http://en.wikipedia.org/wiki/WGS84
 * http://en.wikipedia.org/wiki/European_Terrestrial_Reference_System_1989
 *
 */
public class Wpt implements Serializable {
	/**
	 * lat and lon are boxed Floats but required attributes, so reading fails without them; other
	 * numbers are optional and stay null when absent.
	 */
	private static final long serialVersionUID = -122849829764185850L;

	/**********
	 * Attributes
	 **********/

	/**
	 * @attribute lat The latitude of the point. Decimal degrees, WGS84 datum.
	 */
	@Attribute(required = true)
	public Float lat;

	/**
	 * @attribute lon The longitude of the point. Decimal degrees, WGS84 datum.
	 */
	@Attribute(required = true)
	public Float lon;

	/**********
	 * Elements
	 **********/

	/**
	 * @element ele Elevation (in meters) of the point.
	 */
	@Element(required = false)
	public Float ele;

	/**
	 * @element time Creation/modification timestamp for element. Date and time
	 *          are in Univeral Coordinated Time (UTC), not local time! Conforms
	 *          to ISO 8601 specification for date/time representation. Fractional
	 *          seconds are allowed for millisecond timing in tracklogs.
	 */
	@Element(required = false)
	public String time;

	/**
	 * @element magvar Magnetic variation (in degrees) at the point
	 */
	@Element(required = false)
	public Float magvar;

	/**
	 * @element geoidheight Height (in meters) of geoid (mean sea level) above
	 *          WGS84 earth ellipsoid. As defined in NMEA GGA message.
	 */
	@Element(required = false)
	public Float geoidheight;

	/**
	 * @element name The GPS name of the waypoint. This field will be transferred
	 *          to and from the GPS. GPX does not place restrictions on the length
	 *          of this field or the characters contained in it. It is up to the
	 *          receiving application to validate the field before sending it to
	 *          the GPS.
	 */
	@Element(required = false)
	public String name;

	/**
	 * @element cmt GPS waypoint comment. Sent to GPS as comment.
	 */
	@Element(required = false)
	public String cmt;

	/**
	 * @eleement desc A text description of the element. Holds additional
	 *           information about the element intended for the user, not the
	 *           GPS.
	 */
	@Element(required = false)
	public String desc;

	/**
	 * @eleement src Source of data. Included to give user some idea of
	 *           reliability and accuracy of data. "Garmin eTrex", "USGS quad
	 *           Boston North", e.g.
	 */
	@Element(required = false)
	public String src;

	 /**
	  * Inline list of link elements; starts empty rather than null.
	  */
	 @ElementList(inline=true, required = false)
	 public List<Link> link = new ArrayList<Link>();

	  // links are a more extensible way to deal with urls and such. It's
	  // easy to wrap a <link> around an existing simple <url> string.

	 /**
	  * @element sym Text of GPS symbol name. For interchange with other
	  *          programs, use the exact spelling of the symbol as displayed on
	  *          the GPS.
	  */
	 @Element(required = false)
	 public String sym;

	 /**
	  * @element type Type (classification) of the GPS waypoint.
	  */
	 @Element(required = false)
	 public String type;

	 /**
	  * @element fix Type of GPS fix. none means GPS had no fix. To signify "the
	  *          fix info is unknown, leave out fixType entirely. pps = military
	  *          signal used.
	  */
	 @Element(required = false)
	 public String fix;

	 /**
	  * @element sat Number of satellites used to calculate the GPS fix.
	  */
	 @Element(required = false)
	 public Integer sat;

	 /**
	  * @element hdop Horizontal dilution of precision.
	  */
	 @Element(required = false)
	 public Float hdop;

	 /**
	  * @element vdop Vertical dilution of precision.
	  */
	 @Element(required = false)
	 public Float vdop;

	 /**
	  * @element pdop Position dilution of precision.
	  */
	 @Element(required = false)
	 public Float pdop;

	 /**
	  * @element ageofdgpsdata Number of seconds since last DGPS update. #
	  *          ::   { '0..999' }
	  */
	 @Element(required = false)
	 public Float ageofdgpsdata;

	 /**
	  * @element dgpsid ID of DGPS station used in differential correction. #
	  *          ::   { '0..1023' }
	  */
	 @Element(required = false)
	 public Integer dgpsid;


	 /****
	  * Setter and Getter
	  ****/

	public void setTime(Date time){
	 		// Written with the JVM default zone's offset, since FORMAT has no zone set; a null
	 		// time throws.
	 		this.time = GpxDateFormat.FORMAT.format(time);
	 	}

    /**
     * Returns null for no time or text neither pattern accepts; the parse error is dropped.
     */
    public Date getTime(){
    	Date date = null;
		try {
            // Either pattern is tried, so times with and without milliseconds both parse.
            date = time != null ? GpxDateFormat.FORMAT.parse(time) : null;
		} catch (ParseException e) {
			
		}
    	return date;
    }

		/**
		 * Narrows to float, about 7 significant digits; near 50 degrees one step is about 4e-6
		 * degrees, roughly 0.4 m.
		 */
		public Wpt(double lat, double lon) {
			this.lat = (float)lat;
			this.lon = (float)lon;
		}

		public Wpt(float lat, float lon) {
			this.lat = lat;
			this.lon = lon;
		}

		/**
		 * Simple builds the object through this constructor when reading, then fills the fields.
		 */
		public Wpt() {

		}
}
