/*
 * Maps a link element as a required href attribute with optional text and type child elements.
 */
package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Link implements Serializable {
	private static final long serialVersionUID = 376318803368224314L;

	@Attribute
	public String href;

	@Element(required = false)
	public String text;
	@Element(required = false)
	public String type;

}
