/*
 * Holds the data for one dealer's map marker: from copies the id, coordinates, name, flags and
 * favorite state of a cursor's current row, and getPosition gives the coordinates to the
 * clustering library.
 */
package de.daldazo.servicenative.dealersearch;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class DealerItem implements ClusterItem {
	long id;
	float lat;
	float lng;
	String name;
	String flags;
	int fav;
	int markerResource;

	@Override
	public LatLng getPosition() {
		return new LatLng(lat, lng);
	}

	public static DealerItem from(Cursor c) {
		DealerItem di = new DealerItem();
		di.fill(c);
		return di;
	}

	public void fill(Cursor c) {
		// A closed cursor leaves every field at its default value; markerResource is never set by
		// fill.
		if (c.isClosed() == false) {
			int colLat = c.getColumnIndex("latitude");
			int colLng = c.getColumnIndex("longitude");
			int colId = c.getColumnIndex(BaseColumns._ID);
			int colName = c.getColumnIndex("name");
			int colFlags = c.getColumnIndex("flags");
			int colFav = c.getColumnIndex("is_favorite");

			lat = c.getFloat(colLat);
			lng = c.getFloat(colLng);
			id = c.getLong(colId);
			name = c.getString(colName);
			flags = c.getString(colFlags);
			fav = c.getInt(colFav);
		}
	}
}
