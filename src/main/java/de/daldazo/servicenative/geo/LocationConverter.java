/*
 * Formats coordinates as degrees, minutes and seconds text with hemisphere letters, built on
 * Location.convert, and also as plain decimal X/Y text.
 */
package de.daldazo.servicenative.geo;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationConverter {
	
	public enum Type {
		Latitude,
		Longitude
	}

	/**
	 * Drops the sign and turns the first two colons into degree and minute marks. Any fractional
	 * seconds become a double quote, then N/S or E/W is appended by sign. A null type is treated
	 * as longitude. On IllegalArgumentException the result stays "?".
	 */
	public static String convert(double coordinate, Type type) {
		String value = "?";
		try {
			value = Location.convert(coordinate, Location.FORMAT_SECONDS);
			value = value.replaceFirst("-", "");
			value = value.replaceFirst(":","\u00b0 ");
			value = value.replaceFirst(":","' ");
			value = value.replaceFirst("[\\.|,]\\d*","\" ");
			if (type != null) {
				switch (type) {
					case Latitude:
						value += coordinate >= 0 ? "N" : "S";
						break;
					case Longitude:
						value += coordinate >= 0 ? "E" : "W";
						break;
				}
			} else {
				value += coordinate >= 0 ? "E" : "W";
			}
		} catch (IllegalArgumentException exception) {
		}
		return value;
	}

	/**
	 * Inputs are microdegrees, so 52500000 becomes 52.5; the division is done in float precision.
	 */
	public static String convert(int latitude, int longitude) {
		return convert(latitude/1e6f, longitude/1e6f); 
	}

	public static String convert(double latitude, double longitude) {
		return String.format(
				"%s - %s",
				convert(latitude, Type.Latitude),
				convert(longitude, Type.Longitude)
		);
	}
	
	public static String convert(LatLng location) {
		return location != null ? convert(location.latitude, location.longitude) : "";
	}
	
	/**
	 * X is longitude and Y is latitude, each printed with seven decimals.
	 */
	public static String convertXY(LatLng location) {
		return location != null ? String.format("X:%7f Y:%7f", location.longitude, location.latitude) : "";
	}
}
