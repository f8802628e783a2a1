/*
 * Shares one date format for GPX timestamps that writes milliseconds and an ISO offset, and falls
 * back to a pattern without fractional seconds when parsing.
 */
package de.daldazo.servicenative.tour.gpx;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GpxDateFormat {

	// writes milliseconds; reads times with them and without, as GPX allows both
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US) {
		private final SimpleDateFormat mWithoutFraction = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

		@Override
		public Date parse(String text, ParsePosition pos) {
			Date date = super.parse(text, pos);
			// A failed parse returns null and leaves pos unchanged, so the fallback pattern starts
			// at the same position.
			return date != null ? date : mWithoutFraction.parse(text, pos);
		}
	};

}
