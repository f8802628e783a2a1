/*
 * Track point that reuses every Wpt field and constructor unchanged.
 */
package de.daldazo.servicenative.tour.gpx;

public class Trkpt extends Wpt{

	public Trkpt() {

	}

	public Trkpt(float lat, float lon) {
		super(lat, lon);
	}

	public Trkpt(double lat, double lon) {
		super(lat, lon);
	}

}
