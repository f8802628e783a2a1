package de.daldazo.servicenative.tour.gpx;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GpxDateFormat {

	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);

}
