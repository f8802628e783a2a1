package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * An empty person element reads fine, as every part is optional.
 */
public class Person implements Serializable{
	private static final long serialVersionUID = 4474948530871061018L;

	/**
	 * @element name The name of person or organization.
	 */
	@Element(required = false)
	public String name;

	/**
	 * @element email Email address of person or organization.
	 */
	@Element(required = false)
	public Email email;

	@Element(required = false)
	public Link link;
}
