package de.daldazo.servicenative.logbook;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

public class NamedPosition {

	private final String mName;
	private final double mLatE6;
	private final double mLngE6;
	
	public NamedPosition() {
		this(Integer.MIN_VALUE, Integer.MIN_VALUE, null);
	}
	
	public NamedPosition(double latE6, double lngE6, String name) {
		super();
		mLatE6 = latE6;
		mLngE6 = lngE6;
		mName = name;
	}
	
	public NamedPosition(Context context, Location location) {
		this(context, LogbookUtils.writeE6FromDouble(location.getLatitude()), LogbookUtils.writeE6FromDouble(location.getLongitude()), LogbookUtils.getAddress(context, location));
	}
	
	public NamedPosition(Context context, int latE6, int lngE6, Address adr) {
		super();
		mLatE6 = LogbookUtils.getDoubleFromE6(latE6);
		mLngE6 = LogbookUtils.getDoubleFromE6(lngE6);
		if (adr != null) {
			mName = adr.getAddressLine(0) + (adr.getMaxAddressLineIndex() > 0 ? ", " + adr.getAddressLine(1) : "");
		} else {
			mName = LocationConverter.convert(latE6, lngE6);
		}
	}
	
	public double getLatE6() {
		return mLatE6;
	}
	
	public double getLngE6() {
		return mLngE6;
	}
	
	public String getName() {
		return mName;
	}
	
	public boolean hasName() {
		return !TextUtils.isEmpty(mName);
	}
	
	public boolean hasCoordinates() {
		return mLatE6 != Integer.MIN_VALUE && mLngE6 != Integer.MIN_VALUE;
	}
	
}
