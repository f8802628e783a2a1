/*
 * Models a GPX route that holds links and route points as inline lists, so each item is written
 * directly under its rte element. Both lists start empty, and the add overloads append in call
 * order, which is also the order the items are written.
 */
package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * A route: an ordered list of route points with optional links.
 *
 */
public class Rte implements Serializable {
	private static final long serialVersionUID = -6028871611828705333L;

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

	/**
	 * Each route point extends Wpt, so it carries the full set of waypoint fields.
	 */
	@ElementList(inline = true, required = false)
	public ArrayList<Rtept> rtepts = new ArrayList<Rtept>();

	public void add(Link l) {
		links.add(l);
	}

	public void add(Rtept pt) {
		rtepts.add(pt);
	}
}
