package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Copyright implements Serializable {
	private static final long serialVersionUID = 2758628137075643632L;

	/**
	 * Required by Simple's default, unlike year and license, which may be absent.
	 */
	@Attribute
	public String author;

	@Element(required = false)
	public String year;

	@Element(required = false)
	public String license;
}
