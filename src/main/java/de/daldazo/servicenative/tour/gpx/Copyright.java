package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;

import javax.xml.datatype.XMLGregorianCalendar;

import org.simpleframework.xml.Attribute;

public class Copyright implements Serializable {
	private static final long serialVersionUID = 2758628137075643632L;

	@Attribute
	public String author;

	@Attribute(required = false)
	public XMLGregorianCalendar year;

	@Attribute(required = false)
	public String license;
}
