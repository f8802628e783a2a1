/*
 * Maps an email address held as two required attributes, an id and a domain.
 */
package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class Email implements Serializable{
	private static final long serialVersionUID = 2445158538060586096L;

	@Attribute(required = true)
	public String id;

	@Attribute(required = true)
    public String domain;
}
