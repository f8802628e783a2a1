/*
 * Route point that reuses every Wpt field and constructor unchanged.
 */
package de.daldazo.servicenative.tour.gpx;

public class Rtept extends Wpt {

	public Rtept() {

	}

	public Rtept(float lat, float lon) {
		super(lat, lon);

	}

	public Rtept(double lat, double lon) {
		super(lat, lon);
	}
}
