/*
 * Loads one track in the background and draws it on a map. doInBackground groups the track's
 * waypoints into one polyline per segment id and collects their bounds. It then makes one flag
 * marker per media row and writes the latest non-empty thumbnail onto the track row.
 * onPostExecute, on the UI thread, clears the map, adds the lines and markers, fits the camera
 * once, and sends the last waypoint and segment ids to the handler. Marker titles hold the
 * provider path that MediaClickListener.onMarkerClick queries.
 */
package de.daldazo.servicenative.tour.map;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.geo.GPSTracksDatabaseHelper;
import de.daldazo.servicenative.content.geo.GPSTracksProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TripLoaderTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Marker icons, indexed directly by a media row's movement type.
	 */
	private static final int[] sFlags = { R.drawable.trip_flag_blue, R.drawable.trip_flag_green, R.drawable.trip_flag_orange };

	/**
	 * Bundle keys of the message that onPostExecute sends to the handler.
	 */
	public static final String KEY_LAST_WAYPOINT_ID = "tour.LAST_WAYPOINT_ID";
	public static final String KEY_LAST_SEGMENT_ID = "tour.LAST_SEGMENT_ID";
	
	private final Context mContext;
	private final long mTrackId;
	private final GoogleMap mMap;
	private final Handler mHandler;
	
	/**
	 * Filled on the worker thread and read in onPostExecute. mSegments stays null when the
	 * waypoint query returns null, and that null stops all drawing.
	 */
	private ArrayList<PolylineOptions> mSegments;
	private ArrayList<MarkerOptions> mMarkers;
	private LatLngBounds mBounds;
	private long mLastWaypointId;
	private long mLastSegmentId;

	public TripLoaderTask(Activity context, long trackId, GoogleMap map, Handler handler) {
		mContext = context;
		mTrackId = trackId;
		mMap = map;
		mHandler = handler;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		loadWaypoints();
		loadMedia();
		
		return null;
	}
	
	/**
	 * A segment's colour comes from the movement type of its first waypoint seen; later points
	 * only extend the line. E.g. rows of one segment with types 1 then 2 give a green line.
	 */
	private void loadWaypoints() {
		Cursor c = getCursor(true);
		
		if (c != null) {
			HashMap<Long, PolylineOptions> segments = new HashMap<Long, PolylineOptions>();
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			
			int colId = c.getColumnIndex("_id");
			int colLat = c.getColumnIndex("latitude");
			int colLng = c.getColumnIndex("longitude");
			int colSegId = c.getColumnIndex("segment_id");
			int colMovement = c.getColumnIndex("movement_type");
			
			// LatLngBounds.Builder.build throws when no point was included, so an empty result
			// skips it and leaves mBounds null.
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					float lat = c.getFloat(colLat);
					float lng = c.getFloat(colLng);
					long segmentId = c.getLong(colSegId);
					int movementType = c.getInt(colMovement);

					LatLng latLng = new LatLng(lat, lng);
					PolylineOptions segment = segments.get(segmentId);
					if (segment == null) {
						segment = new PolylineOptions().width(5).color(getColorForMovement(movementType));
						segments.put(segmentId, segment);
					}
					segment.add(latLng);
					bounds.include(latLng);
				}
				
				mSegments = new ArrayList<PolylineOptions>(segments.values());
				mBounds = bounds.build();
				
				// After the loop the cursor sits past the end, so moveToLast returns to the final
				// row, whose ids go to the handler; with no rows both stay 0.
				if (c.moveToLast()) {
					mLastWaypointId = c.getLong(colId);
					mLastSegmentId = c.getLong(colSegId);
				}
				
			} else {
				mSegments = new ArrayList<PolylineOptions>();
				mBounds = null;
			}
			
			c.close();
		}
	}
	
	/**
	 * Builds one marker per media row at its waypoint's position. The title
	 * "tracks/<track>/waypoints/<waypoint>/media" is the path MediaClickListener later queries for
	 * that marker's media.
	 */
	private void loadMedia() {
		Cursor c = getCursor(false);
		
		if (c != null) {

			int colTrackId = c.getColumnIndex("track_id");
			int colWaypointId = c.getColumnIndex("waypoint_id");
			int colLat = c.getColumnIndex("latitude");
			int colLng = c.getColumnIndex("longitude");
			int colMovement = c.getColumnIndex("movement_type");
			int colThumb = c.getColumnIndex("thumb");
			
			mMarkers = new ArrayList<MarkerOptions>();
			
			while (c.moveToNext()) {
				long trackId = c.getLong(colTrackId);
				long waypointId = c.getLong(colWaypointId);
				float lat = c.getFloat(colLat);
				float lng = c.getFloat(colLng);
				int movement = c.getInt(colMovement);
				
				LatLng latLng = new LatLng(lat, lng);
				String pathSegment = String.format(Locale.US, "tracks/%d/waypoints/%d/media", trackId, waypointId);
				mMarkers.add(new MarkerOptions()
						.title(pathSegment)
						.position(latLng)
						.anchor(0.2f, 1)
						.icon(BitmapDescriptorFactory.fromResource(sFlags[movement])));
			}

			// Find latest thumb
			while (c.moveToPrevious()) {
				// The forward loop leaves the cursor past the end, so the first moveToPrevious
				// lands on the last row and the scan runs backwards. E.g. thumbs "a", "b", null
				// yield "b".
				String thumb = c.getString(colThumb);
				if (thumb != null && !thumb.equals("")) {
					long trackId = c.getLong(colTrackId);
					ContentValues values = new ContentValues();
					values.put("thumb", thumb);
		    		GPSTracksDatabaseHelper.updateTrack(mContext, trackId, values);
		    		// Stops at the first match, so only the latest thumbnail is written to the
		    		// track.
		    		break;
				}
			}

			c.close();
		}
	}
	
	/**
	 * true selects the waypoint path and columns; false selects the media path and also pulls
	 * latitude, longitude and movement_type for each item. Locale.US keeps the formatted ids in
	 * ASCII digits.
	 */
	private Cursor getCursor(boolean waypoints) {
		String pathSegment;
		String[] projection;
		
		if (waypoints) {
			pathSegment = String.format(Locale.US, "tracks/%d/waypoints", mTrackId);
			projection = new String[] {
				"waypoints.*",
				"movement_type"
			};
		} else {
			pathSegment = String.format(Locale.US, "tracks/%d/media", mTrackId);
			projection = new String[] {
				"media.*",
				"latitude",
				"longitude",
				"movement_type",
			};
		}
		Uri uri = Uri.withAppendedPath(GPSTracksProvider.CONTENT_URI, pathSegment);
		return mContext.getContentResolver().query(uri, projection, null, null, null);
	}
	
	/**
	 * Movement types 0 and 1 have their own colours; 2 and any other value fall back to orange.
	 */
	private int getColorForMovement(int movementType) {
		int color;

		switch (movementType) {
		case 0:
			color = mContext.getResources().getColor(R.color.vw_dark_blue);
			break;
		case 1:
			color = mContext.getResources().getColor(R.color.vw_green);
			break;
		case 2:
		default:
			color = mContext.getResources().getColor(R.color.vw_orange);
			break;
		}
		return color;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A null map or null waypoint cursor leaves the map untouched; clear removes overlays from
		// any earlier load.
		if (mMap != null && mSegments != null) {
			mMap.clear();
			for (PolylineOptions segment : mSegments) {
				mMap.addPolyline(segment);
			}
			if (mBounds != null) {
				// The bounds fit waits for the first camera change, then removes its own listener
				// so it runs only once, with 100 px padding.
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 100));
						mMap.setOnCameraChangeListener(null);
					}
				});
			}
			if (mMarkers != null) {
				for (MarkerOptions marker : mMarkers) {
					mMap.addMarker(marker);
				}
			}

			// Sends a message with what 0; with no waypoints both ids are 0.
			if (mHandler != null) {
				Bundle data = new Bundle();
				data.putLong(KEY_LAST_WAYPOINT_ID, mLastWaypointId);
				data.putLong(KEY_LAST_SEGMENT_ID, mLastSegmentId);
				
				Message m = Message.obtain(mHandler, 0);
				m.setData(data);
				m.sendToTarget();
			}
		}
	}

}
