package de.daldazo.servicenative.tour.gpx;

import java.text.SimpleDateFormat;

public class GpxDateFormat {

	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss.SSSZZZZZ");

}
