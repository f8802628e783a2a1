/*
 * Holds a position as a latitude and longitude pair plus a display name, built either from raw
 * doubles or from an Android Location that LogbookUtils reverse-geocodes. The no-argument form
 * stores Integer.MIN_VALUE in both coordinates, and hasCoordinates reads that value as "no
 * position".
 */
package de.daldazo.servicenative.logbook;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

public class NamedPosition {

	private final String mName;
	private final double mLatitude;
	private final double mLongitude;
	
	public NamedPosition() {
		this(Integer.MIN_VALUE, Integer.MIN_VALUE, null);
	}
	
	public NamedPosition(double latitude, double longitude, String name) {
		super();
		mLatitude = latitude;
		mLongitude = longitude;
		mName = name;
	}
	
	public NamedPosition(Context context, Location location) {
		// The Location's doubles are turned into E6 integers first, so this path shares the E6
		// constructor's conversion and naming.
		this(context, LogbookUtils.writeE6FromDouble(location.getLatitude()), LogbookUtils.writeE6FromDouble(location.getLongitude()), LogbookUtils.getAddress(context, location));
	}
	
	public NamedPosition(Context context, int latE6, int lngE6, Address adr) {
		super();
		mLatitude = LogbookUtils.getDoubleFromE6(latE6);
		mLongitude = LogbookUtils.getDoubleFromE6(lngE6);
		if (adr != null) {
			// The name is the first address line, with the second line added after a comma only
			// when the address reports more than one line.
			mName = adr.getAddressLine(0) + (adr.getMaxAddressLineIndex() > 0 ? ", " + adr.getAddressLine(1) : "");
		} else {
			// Without an address, the name is a text form of the E6 coordinates.
			mName = LocationConverter.convert(latE6, lngE6);
		}
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public String getName() {
		return mName;
	}
	
	public boolean hasName() {
		return !TextUtils.isEmpty(mName);
	}
	
	public boolean hasCoordinates() {
		return mLatitude != Integer.MIN_VALUE && mLongitude != Integer.MIN_VALUE;
	}
	
}
