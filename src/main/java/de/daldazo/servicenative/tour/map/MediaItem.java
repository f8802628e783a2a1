/*
 * Holds one media row, as read in MediaClickListener: its database id, file path, thumbnail path
 * and data text, fixed at construction.
 */
package de.daldazo.servicenative.tour.map;

public class MediaItem {
	
	private final String mUri;
	private final String mThumbUri;
	private final String mData;
	private final long mId;
	
	public MediaItem(long id, String uri, String thumbUri, String data) {
		mId = id;
		mThumbUri = thumbUri;
		mUri = uri;
		mData = data;
	}

	public long getId() {
		return mId;
	}
	
	public String getUri() {
		return mUri;
	}

	public String getThumbUri() {
		return mThumbUri;
	}

	public String getData() {
		return mData;
	}

}
