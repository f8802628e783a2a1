/*
 * Root of the GPX document model, read and written by Simple XML with the GPX 1.1 namespace as the
 * default and an xsi prefix. Because strict is set, unknown content makes reading fail. Waypoints,
 * routes and tracks are inline lists, so each item sits directly under gpx with no wrapper
 * element.
 */
package de.daldazo.servicenative.tour.gpx;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * http://www.topografix.com/GPX/1/1/gpx.xsd
 *
 */
@Root(name="gpx", strict=true)
@NamespaceList({
    @Namespace(reference="http://www.topografix.com/GPX/1/1"),
    @Namespace(reference="http://www.w3.org/2001/XMLSchema-instance", prefix="xsi")
})
public class Gpx implements Serializable{
	private static final long serialVersionUID = -792034110932568107L;

	// The empty setting supplies 1.1 as the version value when the field is null.
	@Attribute(empty="1.1")
	public String version;

	@Attribute
	public String creator;

	@Element(required = false)
	public Metadata metadata;

	@ElementList(inline=true, required = false)
	public ArrayList<Wpt> wpts = new ArrayList<Wpt>();

	@ElementList(inline=true, required = false)
	public ArrayList<Rte> rtes = new ArrayList<Rte>();

	@ElementList(inline=true, required = false)
	public ArrayList<Trk> trks = new ArrayList<Trk>();

	// The track list is created with the object, so tracks can be appended without any setup and
	// are written in the order they were added.
	public void add(final Trk trk){
		trks.add(trk);
	}
}
