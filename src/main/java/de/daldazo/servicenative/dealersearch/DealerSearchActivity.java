/*
 * Shows a searchable list and a clustered map of dealers, both filled from the dealer content
 * provider. Typing in the search field, applying the filter dialog, changing the view option, a
 * new location, a new intent or a change in the provider each end in reloadDealer, which cancels
 * any running map update and restarts two loaders: one for the matching rows and one for the total
 * count. The rows go to updateData, which rebuilds the cluster markers on a background task, then
 * gives the cursor to the list adapter and moves the camera. Filter choices live in shared
 * preferences keyed by flag strings, and the same preferences pick the icons on list rows and map
 * markers.
 */
package de.daldazo.servicenative.dealersearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.LocationEnableDialog;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.services.DealerUpdateService;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.MapListView;
import de.daldazo.servicenative.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Search dealers */
public class DealerSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor>,
		MapListView.OnExtClickListener, ClusterManager.OnClusterItemInfoWindowClickListener<DealerItem>,
		GoogleApiClient.ConnectionCallbacks {
	private static final int DIALOG_ENABLE_LOCATION = 0;
	private static final int DIALOG_FILTER = 1;
	/**
	 * Starting size of the item pool in mItems, so that a large dealer set does not regrow the
	 * list while markers are rebuilt.
	 */
	private static final int INITIAL_CAPACITY = 2500;

	/**
	 * Loader ids; onCreateLoader and onLoadFinished switch on them to tell the row query from the
	 * count query.
	 */
	private static final int LOADER_LIST = 0;
	private static final int LOADER_COUNT = 1;

	/**
	 * Matches a postcode made only of digits, such as "10115"; a postcode like "D-101" fails and
	 * is not shown in the row.
	 */
	private static final Pattern sNumberPattern = Pattern.compile("^\\d+$");

	public static final String EXTRA_SHOW_ACCIDENT_EXPERTS = "dealersearch.SHOW_ACCIDENT_EXPERTS";
	public static final String EXTRA_KEY_ZOOM_TO_NEAREST = "dealersearch.ZOOM_TO_NEAREST";
	private String mBrand;
	/**
	 * Id of the dealer the camera should centre on; -1 means no target, and the camera then frames
	 * the user and the first dealers.
	 */
	private long mZoomId = -1;
	private boolean mZoomToNearest = false;
	private boolean mAlreadyZoomed = false;

	@InjectView(R.id.dealerContent)
	MapListView mContent;
	private ResourceCursorAdapter mListAdapter;
	@InjectView(R.id.dealerLoading)
	View mLoading;
	private AsyncTask<?, ?, ?> mMapUpdater;

	private SharedPreferences mPrefs;
	private String flag_pkw;
	private String flag_vwn;
	private String flag_accident_expert;
	private boolean mNfzEnabled;
	private boolean mShowAccidentExperts;
	/**
	 * Number of all dealers as reported by the count loader; updateStatus compares it with the
	 * rows shown to tell whether a filter hides some.
	 */
	int mTotalCount;

	private ClusterManager<DealerItem> mClusterManager;

	private DealerClusterRenderer mClusterRenderer;

	// the list of all existing POI items
	private List<DealerItem> mItems = new ArrayList<DealerItem>(INITIAL_CAPACITY);

	// last known location as reported by Location API
	private Location mLastLocation;

	/**
	 * Connected in onCreate; onConnected reads the last known location from it for the distance
	 * query.
	 */
	private GoogleApiClient mGoogleApiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialises the maps library before any map or CameraUpdateFactory use later in this
		// class.
		MapsInitializer.initialize(this);

		Intent syncDealerIntent = new Intent(this, DealerUpdateService.class);
		// Starts the update service each time the screen is created; the content observer
		// registered in onResume reloads the rows when the provider reports new data.
		startService(syncDealerIntent);

		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();

		setContentView(R.layout.dealersearch);
		ButterKnife.inject(this);
		mActionBar.setTitle(R.string.dealers_list_title);

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		Resources res = getResources();
		flag_pkw = res.getString(R.string.flag_pkw);
		flag_vwn = res.getString(R.string.flag_vwn);
		// The first entry of the accident expert array is the flag string searched for in the
		// flags column.
		flag_accident_expert = res.getStringArray(R.array.filters_accident_expert_item)[0];
		mNfzEnabled = res.getBoolean(R.bool.nfz_enabled);

		mContent.setFilterHint(R.string.dealers_list_searchbar_placeholder);
		mContent.setOnExtClickListener(this);

		// Reads the zoom and accident expert extras before the filter button check below, which
		// depends on them.
		readIntent(getIntent());

		mListAdapter = new ResourceCursorAdapter(this, R.layout.partner_list_item, null, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				int colName = cursor.getColumnIndex("name");
				int colPostcode = cursor.getColumnIndex("postcode");
				int colCity = cursor.getColumnIndex("city");
				int colDistance = cursor.getColumnIndex("distance");
				int colFav = cursor.getColumnIndex("is_favorite");
				int colFlags = cursor.getColumnIndex("flags");

				String name = cursor.getString(colName);
				String postcode = cursor.getString(colPostcode);
				String city = cursor.getString(colCity);
				String distance = String.format("~ %s km",
						DealerProvider.convertPartialDistanceToKm(cursor.getDouble(colDistance)));

				boolean fav = cursor.getInt(colFav) != 0;
				String flags = cursor.getString(colFlags);

				// A numeric postcode gets a trailing space so it reads "10115 Berlin"; any other
				// postcode is dropped from the address.
				if (TextUtils.isEmpty(postcode)) {
					postcode = "";
				} else {
					Matcher m = sNumberPattern.matcher(postcode);
					if (m.find())
						postcode = postcode + " ";
					else
						postcode = "";
				}

				String query = mContent.getFilterText().getText().toString();
				if (!TextUtils.isEmpty(query)) {
					// quote the user input so it is matched literally
					String regularExpression = String.format("(?i)(%s)", Pattern.quote(query));
					String replacement = "<b>$1</b>";
					name = name.replaceAll(regularExpression, replacement);
					postcode = postcode.replaceAll(regularExpression, replacement);
					city = city.replaceAll(regularExpression, replacement);
				}

				TextView nameText = ButterKnife.findById(view, R.id.name);
				TextView addressText = ButterKnife.findById(view, R.id.address);
				TextView distanceText = ButterKnife.findById(view, R.id.distance);
				TypefaceUtils.setBook(nameText, addressText, distanceText);
				nameText.setText(Html.fromHtml(name));
				addressText.setText(Html.fromHtml(postcode + city));
				distanceText.setText(distance);

				ButterKnife.findById(view, R.id.favorite).setVisibility(fav ? View.VISIBLE : View.INVISIBLE);

				// Without a saved choice, the PKW filter defaults to true when the active brand is
				// "V" and the VWN filter when it is "C".
				boolean mFilterPKW = mPrefs.getBoolean(flag_pkw, isUserBrandPKW());
				boolean mFilterVWN = mPrefs.getBoolean(flag_vwn, isUserBrandVWN());
				int iconResId;
				// Icon rule: accident experts always get their own icon; when exactly one brand
				// filter is on, that brand's icon is used; otherwise the dealer's flags decide.
				if (mShowAccidentExperts)
					iconResId = R.drawable.accident_expert_icon;
				else {
					if (mFilterVWN && !mFilterPKW)
						iconResId = R.drawable.vwn_logo_icon;
					else if (mFilterPKW && !mFilterVWN)
						iconResId = R.drawable.vw_logo_icon;
					else {
						if (DealerProvider.isVWN(flags, mBrand, context))
							iconResId = R.drawable.vwn_logo_icon;
						else
							iconResId = R.drawable.vw_logo_icon;
					}
				}
				
				((ImageView) ButterKnife.findById(view, R.id.icon)).setImageResource(iconResId);
			}
		};
		ListView listView = mContent.getListView();
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// The MapView must get each lifecycle call from this activity; onResume, onPause and
		// onDestroy below forward the rest.
		mContent.getMapView().onCreate(savedInstanceState);

		EditText editText = mContent.getFilterText();
		editText.addTextChangedListener(this);

		TypedArray filters = res.obtainTypedArray(R.array.partner_filters);

		// Hides the filter button in accident expert or nearest-dealer mode, and when there are
		// neither brand filters nor extra filters to offer.
		if (mShowAccidentExperts || ((!mNfzEnabled) && (filters.length() == 0)) || (mZoomToNearest)) {
			mContent.hideFilterButton();
		}

	}

	private boolean isUserBrandVWN() {
		return "C".equalsIgnoreCase(mBrand);
	}

	private boolean isUserBrandPKW() {
		return "V".equalsIgnoreCase(mBrand);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The active brand is re-read on every resume, so the brand defaults for filters and icons
		// follow changes made on other screens.
		mBrand = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE).getString(
				Constants.SP_KEY_ACTIVE_CAR_BRAND, "");

		mContent.getMapView().onResume();
		GoogleMap map = mContent.getMap();
		// Without a map nothing below can be wired, so the observer is not registered and no
		// reload happens on this resume.
		if (map == null) {
			Log.e("", "Error: mContent.getMap()==null");
			return;
		}

		// The cluster manager and renderer are created once and then kept; as camera, marker and
		// info window listener it reclusters when the camera moves and reports taps on a dealer's
		// info window to this activity.
		if (mClusterManager == null) {

			mClusterManager = new ClusterManager<DealerItem>(this, map);
			mClusterRenderer = new DealerClusterRenderer(this, map, mClusterManager);
			mClusterManager.setRenderer(mClusterRenderer);

			mClusterManager.setOnClusterItemInfoWindowClickListener(this);
			map.setOnCameraChangeListener(mClusterManager);
			map.setOnMarkerClickListener(mClusterManager);
			map.setOnInfoWindowClickListener(mClusterManager);
		}
		map.setMyLocationEnabled(true);

		// Registered here and removed in onPause, so provider changes trigger reloads only while
		// the screen is in the foreground.
		getContentResolver().registerContentObserver(DealerProvider.CONTENT_URI, true, mObserver);
		// changes made while paused, such as a favourite marked in the details
		reloadDealer();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readIntent(intent);
	}

	/**
	 * Stores the intent as current, reads the zoom target, nearest flag and accident expert flag,
	 * opens the map when a zoom is requested and reloads; a null intent keeps the previous values.
	 */
	private void readIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			mZoomId = intent.getLongExtra(DealerDetailsActivity.EXTRA_KEY_ID, -1);
			mZoomToNearest = intent.getBooleanExtra(EXTRA_KEY_ZOOM_TO_NEAREST, false);
			mShowAccidentExperts = intent.getBooleanExtra(DealerSearchActivity.EXTRA_SHOW_ACCIDENT_EXPERTS, false);
		}

		if (mZoomId != -1 || mZoomToNearest) {
			mContent.snapToView(MapListView.MAP_VIEW, 0);
		}

		mAlreadyZoomed = false;
		reloadDealer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mContent.getMapView().onPause();
		if (mContent.getMap() != null)
			mContent.getMap().setMyLocationEnabled(false);
		getContentResolver().unregisterContentObserver(mObserver);
		// Stops a marker rebuild that is still running so it does not touch the map after the
		// pause.
		if (mMapUpdater != null)
			mMapUpdater.cancel(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContent.getMapView().onDestroy();
	}

	/**
	 * Built with a Handler created on the main thread while the activity is constructed, so
	 * onChange and the reload it starts run on the UI thread.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			reloadDealer();
		}
	};

	/**
	 * Cancels the previous marker build first so an older result cannot overwrite a newer one,
	 * then restarts both loaders so the list and the count are queried again.
	 */
	private void reloadDealer() {
		if (mMapUpdater != null) {
			mMapUpdater.cancel(true);
			mMapUpdater = null;
		}

		getLoaderManager().restartLoader(LOADER_LIST, null, this);
		getLoaderManager().restartLoader(LOADER_COUNT, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		CursorLoader loader = null;
		double lat = 0;
		double lng = 0;

		switch (id) {
		case LOADER_LIST:
			uri = DealerProvider.CONTENT_URI;
			if (mLastLocation != null) {
				lat = mLastLocation.getLatitude();
				lng = mLastLocation.getLongitude();
			}
		default:
			// The extra column computes a distance from the last location; without a location it
			// is computed from 0,0.
			String[] projection = new String[] { "partners.*", DealerProvider.buildDistanceQuery(lat, lng) };

			// The selection starts as "1" so every condition can be appended with " AND "; with no
			// conditions it matches all rows.
			String selection = "1";
			String orderBy = "distance" + " DESC";

			// Favourites are listed first unless the nearest dealer is wanted, because updateData
			// then takes the first row as the target.
			if (!mZoomToNearest)
				orderBy = "is_favorite" + " DESC, " + orderBy;
			LinkedList<String> selectionArgsList = new LinkedList<String>();

			String searchString = mContent.getFilterText().getText().toString();

			if (!TextUtils.isEmpty(searchString)) {
				searchString = "%" + searchString + "%";

				// Example: "ber" with the city tag gives "1 AND (city like ?)" with one argument
				// "%ber%"; with no specific tag the same argument is added three times for the
				// three placeholders, in order.
				int filterTag = mContent.getFilterTag();
				if (filterTag == MapListView.TAG_CITY) {
					selectionArgsList.add(searchString);
					selection += " AND (" + "city" + " like ?)";
				} else if (filterTag == MapListView.TAG_NAME) {
					selectionArgsList.add(searchString);
					selection += " AND (" + "name" + " like ?)";
				} else if (filterTag == MapListView.TAG_ZIP) {
					selectionArgsList.add(searchString);
					selection += " AND (" + "postcode" + " like ?)";
				} else {
					selectionArgsList.add(searchString);
					selectionArgsList.add(searchString);
					selectionArgsList.add(searchString);
					selection += " AND (" + "name" + " like ?"
							+ " or " + "city" + " like ?"
							+ " or " + "postcode" + " like ?" + ")";
				}

			}

			// Accident expert and nearest-dealer modes skip the brand and extra filters; only
			// accident expert mode adds a flag condition.
			if ((mShowAccidentExperts) || (mZoomToNearest)) {
				if ((mShowAccidentExperts)) {
					selection += " AND " + "flags" + " like '%" + flag_accident_expert
							+ "%'";
				}

			} else {
				boolean filterIsActive = false;

				// Each selected brand adds its own condition, so with both selected a dealer must
				// carry both flags.
				if (mNfzEnabled) {
					if (mPrefs.getBoolean(flag_pkw, isUserBrandPKW())) {
						selection += " AND " + "flags" + " like '%" + flag_pkw + "%'";
						filterIsActive = true;
					}

					if (mPrefs.getBoolean(flag_vwn, isUserBrandVWN())) {
						selection += " AND " + "flags" + " like '%" + flag_vwn + "%'";
						filterIsActive = true;
					}
				}

				Resources res = getResources();
				TypedArray filters = res.obtainTypedArray(R.array.partner_filters);

				// Each enabled extra filter adds one more flags condition and marks the filter
				// button as active.
				if (filters.length() > 0) {
					String[] enabledFilters = getEnabledFilters(filters);
					if (enabledFilters != null) {
						for (String enabledFilter : enabledFilters) {
							selection = filterToSelection(selection, enabledFilter);
							filterIsActive = true;
						}
					}
				}

				mContent.setFilterActive(filterIsActive);
				filters.recycle();
			}

			String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

			loader = new CursorLoader(this, uri, projection, selection, selectionArgs, orderBy);
			break;

		case LOADER_COUNT:
			uri = Uri.withAppendedPath(DealerProvider.CONTENT_URI, "count");
			loader = new CursorLoader(this, uri, null, null, null, null);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Hides the loading indicator as soon as the first loader delivers.
		if (mLoading.getVisibility() == View.VISIBLE) {
			mLoading.setVisibility(View.INVISIBLE);
		}

		switch (loader.getId()) {
		case LOADER_LIST:
			updateData(data);
			break;

		case LOADER_COUNT:
			updateTotalCount(data);
			break;
		}

		mContent.invalidate();
	}

	/**
	 * Turns every row into a DealerItem in the background, reusing items pooled in mItems, sets
	 * the marker icon, adds the item to the cluster manager and collects the points the camera
	 * should frame; on the UI thread it then hands the cursor to the list, updates the status,
	 * moves the camera and reclusters.
	 */
	private void updateData(final Cursor data) {
		// the loader closes the shown cursor as soon as the new one is delivered
		mListAdapter.swapCursor(null);
		mMapUpdater = new AsyncTask<Void, Void, ArrayList<LatLng>>() {
			@Override
			protected ArrayList<LatLng> doInBackground(Void... params) {
				if (mClusterManager == null) {
					return null;
				}

				LinkedList<DealerItem> items = new LinkedList<DealerItem>();
				// Stops early when the task is cancelled or the cursor is closed; rows read so far
				// still return to the pool.
				while (!isCancelled() && !data.isClosed() && data.moveToNext()) {
					if (mItems.isEmpty()) {
						// create a new item if we don't have extras
						items.add(DealerItem.from(data));

					} else {
						// reuse old items if there are extras so we don't have
						// to reallocate the objects on every update
						DealerItem item = mItems.remove(0);
						item.fill(data);
						items.add(item);
					}
				}

				if (!isCancelled()) {
					// run batch execution on background thread

					mClusterManager.clearItems();

					ArrayList<LatLng> latLngArrayList = new ArrayList<LatLng>();

					// In nearest mode the first row in sort order becomes the zoom target.
					if (mZoomToNearest && items.size() > 0) {
						mZoomId = items.getFirst().id;
					}
					// With no target dealer, the user's position is the first point to frame.
					if (mZoomId == -1 && mLastLocation != null) {
						latLngArrayList.add(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
					}

					for (DealerItem item : items) {
						if (isCancelled()) {
							break;
						}

						if (item == null) {
							break;
						}

						boolean mFilterPKW = mPrefs.getBoolean(flag_pkw, isUserBrandPKW());
						boolean mFilterVWN = mPrefs.getBoolean(flag_vwn, isUserBrandVWN());

						if (mShowAccidentExperts) {
							item.markerResource = R.drawable.accident_expert_mapindicator;

						} else if (mFilterVWN && !mFilterPKW) {
							item.markerResource = R.drawable.vwn_mapindicator;

						} else if (mFilterPKW && !mFilterVWN) {
							item.markerResource = R.drawable.vw_mapindicator;

						} else if (DealerProvider.isVWN(item.flags, mBrand, DealerSearchActivity.this)) {
							item.markerResource = R.drawable.vwn_mapindicator;

						} else {
							item.markerResource = R.drawable.vw_mapindicator;
						}

						if (mZoomId == -1) {

							// without a target dealer, cover the first markers
							if (latLngArrayList.size() <= 10)
								latLngArrayList.add(item.getPosition());

						} else if ((item.id == mZoomId)) {

							latLngArrayList.add(item.getPosition());

						}

						mClusterManager.addItem(item);
					}

					// Items go back into the pool so the next update can refill them instead of
					// allocating new ones.
					mItems.addAll(items);
					return latLngArrayList;

				} else {
					mItems.addAll(items);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<LatLng> latLngs) {
				// switch cursor on ui thread
				mListAdapter.changeCursor(data);
				updateStatus();
				zoomToCoverAllMarkers(latLngs);

				if (mClusterManager != null) {
					mClusterManager.cluster();
				}
			}
		}.execute();
	}

	/**
	 * Reads the total from the first column of the count cursor; the status is refreshed only once
	 * the list has a cursor, since it shows the list count too.
	 */
	private void updateTotalCount(Cursor data) {
		if (data != null && data.moveToFirst()) {
			mTotalCount = data.getInt(0);
		}

		if (mListAdapter.getCursor() != null) {
			updateStatus();
		}
	}

	private void updateStatus() {
		// Shows just the count when all dealers are listed, and otherwise shown and total, for
		// example 40 of 1200.
		if (mListAdapter.getCount() >= mTotalCount)
			mContent.setStatusText(getString(R.string.dealers_list_status_s, mListAdapter.getCount()));
		else
			mContent.setStatusText(getString(R.string.dealers_list_status_filtered_s, mListAdapter.getCount(),
					mTotalCount));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mListAdapter.changeCursor(null);
	}

	@Override
	public void onFilterClick() {
		showDialog(DIALOG_FILTER);
	}

	@Override
	public void onOptionChanged() {
		// Leaves any zoom request behind so the next reload frames the user and the first dealers.
		mZoomId = -1;
		mZoomToNearest = false;
		reloadDealer();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showDealerDetail(id);
	}

	private void showDealerDetail(long id) {
		Intent intent = new Intent(this, DealerDetailsActivity.class);
		intent.putExtra(DealerDetailsActivity.EXTRA_KEY_ID, id);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard whenever the list scroll state changes, so the results are not
		// covered while scrolling.
		imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit of the search text clears the zoom request and queries again with the new
		// text.
		mZoomId = -1;
		mZoomToNearest = false;
		reloadDealer();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		Dialog d = null;

		switch (id) {
		case DIALOG_ENABLE_LOCATION:
			d = new LocationEnableDialog(this);
			break;
		case DIALOG_FILTER:
			// The positive button gets no listener here; onPrepareDialog replaces it with one that
			// saves the choices.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(Utils.getThemedInflater(this).inflate(R.layout.dealersearch_filter_dialog, null));
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.dealers_list_filters_button_apply, null);

			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			d = alertDialog;
			break;
		}

		return d;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
		switch (id) {
		case DIALOG_FILTER:
			final CheckBox brandsPkw = (CheckBox) dialog.findViewById(R.id.filter_brands_pkw);
			final CheckBox brandsVwn = (CheckBox) dialog.findViewById(R.id.filter_brands_vwn);

			View splitter = dialog.findViewById(R.id.splitter);
			TextView headerText = (TextView) dialog.findViewById(R.id.dealer_header);
			final LinearLayout filterContainer = (LinearLayout) dialog.findViewById(R.id.filter_container);

			TypefaceUtils.setBook(brandsPkw, brandsVwn, headerText);
			splitter.setVisibility(View.VISIBLE);

			// Brand boxes are shown only when NFZ is enabled and are reset from preferences on
			// each opening.
			if (mNfzEnabled) {
				brandsPkw.setVisibility(View.VISIBLE);
				brandsVwn.setVisibility(View.VISIBLE);

				brandsPkw.setChecked(mPrefs.getBoolean(flag_pkw, isUserBrandPKW()));
				brandsVwn.setChecked(mPrefs.getBoolean(flag_vwn, isUserBrandVWN()));

			} else {
				brandsPkw.setVisibility(View.GONE);
				brandsVwn.setVisibility(View.GONE);
				splitter.setVisibility(View.GONE);
			}

			Resources res = getResources();
			TypedArray filters = res.obtainTypedArray(R.array.partner_filters);

			if (filters.length() > 0) {
				// The dialog is kept between openings, so the extra filter boxes are built and
				// read from preferences only the first time; later openings keep their current
				// states.
				if (filterContainer.getChildCount() == 0)
					addFilters(filterContainer, filters);
			} else {
				splitter.setVisibility(View.GONE);
			}

			filters.recycle();
			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.dealers_list_filters_button_apply), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saves brand boxes only when they were shown, saves every extra
							// filter box, then clears any zoom request and reloads with the new
							// filters.
							SharedPreferences.Editor editor = mPrefs.edit();

							if (mNfzEnabled) {
								editor.putBoolean(flag_pkw, brandsPkw.isChecked());
								editor.putBoolean(flag_vwn, brandsVwn.isChecked());
							}

							saveFilters(filterContainer, editor);
							editor.apply();

							mZoomId = -1;
							mZoomToNearest = false;
							reloadDealer();
						}
					});

			break;
		}
	}

	@Override
	public void onClusterItemInfoWindowClick(DealerItem item) {
		showDealerDetail(item.id);
	}

	private void zoomToCoverAllMarkers(ArrayList<LatLng> latLngArrayList) {
		if (mContent.getMap() == null) {
			Log.e("", "Error: mContent.getMap()==null");
			return;
		}

		// An empty list leaves the camera where it is.
		if (latLngArrayList.size() == 0) {
			return;
		}

		CameraUpdate cu;
		// A single point is centred at zoom level 15; several points are fitted into bounds with
		// 70 dp of padding.
		if (latLngArrayList.size() == 1) {
			cu = CameraUpdateFactory.newLatLngZoom(latLngArrayList.get(0), 15.0f);

		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng marker : latLngArrayList) {
				builder.include(marker);
			}

			int padding = Utils.dipToPx(this, 70);
			cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
		}

		// Animates only when the map is showing; otherwise the camera jumps so the map is ready
		// when the user switches to it.
		if (mContent.getCurrentViewTyp() == MapListView.MAP_VIEW) {
			mContent.getMap().animateCamera(cu);
		} else {
			mContent.getMap().moveCamera(cu);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.logEvent(this, R.string.flurry_dealersearch);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.stopEventLog(this, R.string.flurry_dealersearch);
	}

	/**
	 * A null location keeps the previous one, but the rows are reloaded in either case.
	 */
	public void onLocationChange(Location location) {
		if (location != null) {
			mLastLocation = location;
		}

		reloadDealer();
	}

	/**
	 * Each entry of the filters array is the id of a string array whose first item is the flag and
	 * whose second is the label.
	 */
	private void addFilters(LinearLayout parent, TypedArray filters) {
		for (int i = 0; i < filters.length(); i++) {
			int filterId = filters.getResourceId(i, -1);
			addFilter(parent, filterId);
		}
	}

	private void addFilter(LinearLayout parent, int filterId) {
		Resources res = getResources();
		String[] strings = res.getStringArray(filterId);
		String flag = strings[0];
		String localisedText = strings[1];

		// The flag is stored as the box's tag; saveFilter later uses it as the preference key.
		CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.dealer_filter_check_box, parent, false);

		checkBox.setTag(flag);
		checkBox.setText(localisedText);
		TypefaceUtils.setBook(checkBox);
		adjustFilterEnabled(checkBox);

		parent.addView(checkBox);
	}

	private void adjustFilterEnabled(CheckBox checkBox) {
		String flag = (String) checkBox.getTag();

		// Extra filters are off unless saved as on.
		checkBox.setChecked(mPrefs.getBoolean(flag, false));
	}

	/**
	 * Assumes every child of the container is a filter check box added by addFilter.
	 */
	private void saveFilters(LinearLayout parent, SharedPreferences.Editor editor) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) parent.getChildAt(i);
			saveFilter(checkBox, editor);
		}
	}

	private void saveFilter(CheckBox checkBox, SharedPreferences.Editor editor) {
		String flag = (String) checkBox.getTag();
		editor.putBoolean(flag, checkBox.isChecked());
	}

	/**
	 * Returns the flags of the extra filters saved as on, or an empty array when none are.
	 */
	private String[] getEnabledFilters(TypedArray filters) {
		ArrayList<String> enabledFilters = new ArrayList<String>();
		Resources res = getResources();

		for (int i = 0; i < filters.length(); i++) {
			int filterId = filters.getResourceId(i, -1);
			String[] strings = res.getStringArray(filterId);
			String flag = strings[0];

			if (mPrefs.getBoolean(flag, false)) {
				enabledFilters.add(flag);
			}
		}

		return enabledFilters.toArray(new String[enabledFilters.size()]);
	}

	private String filterToSelection(String selection, String filter) {
		// Appends a condition matching any dealer whose flags contain the filter flag.
		return selection + " AND " + "flags" + " like '%" + filter + "%'";
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Stores the last known location, which may be null, and reloads so the distance query
		// uses it.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		reloadDealer();
	}

	@Override
	public void onConnectionSuspended(int i) {
	}
}
