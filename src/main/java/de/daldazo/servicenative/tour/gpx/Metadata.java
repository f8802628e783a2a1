package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 *
 *         # The <metadata> element contains information about the GPX file,
 *         # meaning file author, copyright restrictions, description of its
 *         # content, and credentials.
 *
 */
public class Metadata implements Serializable {
	private static final long serialVersionUID = -6667161500973003210L;


	/**
	 * Stored as text in FORMAT, with the JVM default zone's offset; time must not be null.
	 */
	public void setTime(Date time){
		this.time = GpxDateFormat.FORMAT.format(time);
	}


	/**
	 * Returns null when time is unset or matches neither pattern.
	 */
	public Date getTime(){
		Date date = null;
		try {
			date = time != null ? GpxDateFormat.FORMAT.parse(time) : null;
		} catch (ParseException e) {

		}
		return date;
	}

	@Element(required = false)
	public String name;

	/**
	 * Kept as the raw string so the read text is written back unchanged.
	 */
	@Element(required = false)
	public String time;

	@Element(required = false)
	public String desc;

	@Element(required = false)
	public Person author;

	@Element(required = false)
	public Copyright copyright;

	@ElementList(inline=true, required = false)
	public ArrayList<Link> link = new ArrayList<Link>();

	/**
	 * Keywords associated with the file. Search engines or databases can use
	 * this information to classify the data.
	 */
	@Element(required = false)
	public String keywords;

	@Element(required = false)
	public Bounds bounds;
}
