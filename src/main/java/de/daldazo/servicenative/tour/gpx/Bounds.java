/*
 * Holds a bounding box as four float attributes mapped by Simple XML, and reading fails if any of
 * them is missing.
 */
package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class Bounds implements Serializable{
	private static final long serialVersionUID = 7260677946907521967L;

	@Attribute(required = true)
	public float minlat;

	@Attribute(required = true)
    public float minlon;

	@Attribute(required = true)
    public float maxlat;
    
	@Attribute(required = true)
    public float maxlon;
}
