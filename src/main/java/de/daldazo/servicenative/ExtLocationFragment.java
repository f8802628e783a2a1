/*
 * Shows a map with a fixed spot and a popup that gives the address of a location reported by an
 * ExtOnScrollListener. That listener receives touches from a wrapper view and camera changes from
 * the map, and calls back here. On scroll start the popup hides; on scroll finish a background
 * task geocodes the reported location; on touch up the popup reappears. At most one geocoding task
 * is kept, and any earlier one is cancelled first. The map camera is restored when the map is
 * ready and saved on pause through MapsUtils.
 */
package de.daldazo.servicenative;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.geo.GeocoderWrapper;
import de.daldazo.servicenative.geo.LocationConverter;
import de.daldazo.servicenative.utils.MapsUtils;

import java.util.List;

public class ExtLocationFragment extends Fragment implements ExtOnScrollListener.OnScrollListener, OnMapReadyCallback {
	
	public interface OnAddressChangeListener {
		public void onAddressChange(Address address);
	}
	
	/**
	 * Receives each address that is found; it is not called when a lookup yields nothing.
	 */
	private OnAddressChangeListener mAddressListener;
	
	public void setOnAddressChangeListener(OnAddressChangeListener listener) {
		mAddressListener = listener;
	}
	
	private GoogleMap mMap;
	private GeocoderWrapper mGeocoder;
	/**
	 * The latest lookup; it is cancelled when a newer one starts or the fragment is destroyed.
	 */
	private AsyncTask<Void, Void, Address> mGeocoderTask;
    private View mLocationPopup, mLocationSpot;
    private TextView mLocationTitle, mLocationAddress;
    private ExtOnScrollListener mScrollListener;
    /**
     * Last location passed to onScrollFinished; the geocoding task reads it when it runs.
     */
    private LatLng mCoordinates;
    private Address mAddress;
    /**
     * When false, finished scrolls start no lookup and touch-up does not show the popup.
     */
    private boolean mShowPopup = true;
    /**
     * When true, the converted coordinates are added below a found address.
     */
    private boolean mAlwaysShowCoordinates = false;
    
    private OnMapReadyCallback mExternalOnMapReadyListener;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	mGeocoder = new GeocoderWrapper(getActivity());
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ext_location_fragment, container, false);
        mLocationPopup = view.findViewById(R.id.location_popup);
        mLocationSpot = view.findViewById(R.id.location_spot);
        mLocationTitle = (TextView) mLocationPopup.findViewById(R.id.location_title);
        mLocationAddress = (TextView) mLocationPopup.findViewById(R.id.location_address);
        TypefaceUtils.setBook(mLocationAddress, mLocationTitle);
        
        return view;
    }
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // From Lollipop on, the map fragment is looked up through the child fragment manager,
        // otherwise through the fragment manager.
        FragmentManager mapsFragman = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ? getChildFragmentManager()
            : getFragmentManager();
        
        MapFragment mapFragment = (MapFragment) mapsFragman.findFragmentById(R.id.location_map);
        mScrollListener = new ExtOnScrollListener(this, mapFragment.getView());
        
        // Touches on the wrapper go to the scroll listener; onMapReady later also routes camera
        // changes to it.
        view.findViewById(R.id.touch_wrapper).setOnTouchListener(mScrollListener);
        mapFragment.getMapAsync(this);
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            mMap = googleMap;
            // Restores the camera that onPause saved.
            MapsUtils.restoreView(getActivity(), mMap);
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);

            if (mScrollListener != null) {
                googleMap.setOnCameraChangeListener(mScrollListener);
            }

            // Called after this fragment's own setup, so the external listener sees the restored
            // camera.
            if (mExternalOnMapReadyListener != null) mExternalOnMapReadyListener.onMapReady(googleMap);
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
		}
		
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	    Criteria criteria = new Criteria();
	    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    // With true, only enabled providers are returned; an empty list means no location source
	    // is on, so the user is asked to enable one.
	    List<String> providers = locationManager.getProviders(criteria, true);

	    if (providers.isEmpty()) {
            LocationEnableDialog dialog = new LocationEnableDialog(getActivity());
            dialog.show();
	    }
	    
         // Check Google Play Services for the map
        Context applicationContext = getActivity().getApplicationContext();
        int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(applicationContext);
        if (isGooglePlayServicesAvailable !=  ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(isGooglePlayServicesAvailable, getActivity(), 0);
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mMap != null) {
			// Saves the camera for the next onMapReady, and turns off my-location while paused;
			// onResume turns it back on.
			MapsUtils.saveView(getActivity(), mMap);
			mMap.setMyLocationEnabled(false);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Cancelling stops onPostExecute from touching views after the fragment is gone.
        if (mGeocoderTask != null) {
            mGeocoderTask.cancel(true);
            mGeocoderTask = null;
        }
	}
        
    private class GeocoderTask extends AsyncTask<Void, Void, Address> {

        @Override
		protected void onPreExecute() {
        	// Runs on the UI thread, so the popup shows the loading text while the lookup runs.
        	changeLocationPopupText(getString(R.string.common_dialog_loading_message));
		}
    	
		@Override
		protected Address doInBackground(Void... params) {
			try {
				// A null result leaves the loading text showing, because onPostExecute has no
				// coordinates to fall back on.
				if (mCoordinates == null) return null;
				double lat = mCoordinates.latitude;
				double lng = mCoordinates.longitude;
				// Any exception here is caught and yields null, which makes onPostExecute show the
				// raw coordinates.
				List<Address> adr = mGeocoder.getFromLocation(lat, lng);
				
				if (!adr.isEmpty()) {
					return adr.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute (Address result) {
			mAddress = result;
			
			if (mAddress != null) {
				
				if (mAddressListener != null) {
					mAddressListener.onAddressChange(mAddress);
				}
				
				String line0 = mAddress.getAddressLine(0);
				String line1 = mAddress.getAddressLine(1);
				boolean ln0enabled = (line0 != null && line0.length() > 0);
				boolean ln1enabled = (line1 != null && line1.length() > 0);
				
				// Adds a newline only when both lines are non-empty. For example, "A" and null
				// gives "A", while "A" and "B" gives "A\nB".
				String s = (ln0enabled ? line0 : "") + 
						   ((ln0enabled && ln1enabled) ? "\n" : "") +
						   (ln1enabled ? line1 : "");
				
				if (mAlwaysShowCoordinates && mCoordinates != null) {
					s += "\n\n"+LocationConverter.convertXY(mCoordinates);
				}
				
				changeLocationPopupText(s); 
				
			} else {
				
				// With no address found, it shows the coordinates as converted by
				// LocationConverter.
				if (mCoordinates != null) {
					changeLocationPopupText(LocationConverter.convert(
							mCoordinates.latitude, mCoordinates.longitude)); 
				}
			}
		}
	}
		
	@Override
	public void onScrollStart() {
		hideLocationPopup();
	}

	@Override
	public void onScrollFinished(LatLng location) {
        // cancel(true) keeps an older, slower lookup from overwriting the newer result.
        if (mGeocoderTask != null) {
        	mGeocoderTask.cancel(true);
        }
        
		// Skipped when detached, since onPreExecute calls getString and needs an attached
		// fragment.
		if (getActivity() != null && mShowPopup) {
			mCoordinates = location;
			
	  	    mGeocoderTask = new GeocoderTask().execute();
		}
	}

	@Override
	public void onTouchUp() {
		// isAdded guards loadAnimation's use of getActivity; the popup only animates in if it is
		// currently hidden.
		if (mShowPopup && isAdded())
			if (mLocationPopup.getVisibility() == View.INVISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);
				mLocationPopup.startAnimation(anim);
				mLocationPopup.setVisibility(View.VISIBLE);
			}
	}

	private void changeLocationPopupText(String address) {
		mLocationAddress.setText(address);
	}

	private void hideLocationPopup() {
		// Checking visibility keeps a repeated scroll start from replaying the animation.
		if (mLocationPopup.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_bottom);
			mLocationPopup.startAnimation(anim);
			mLocationPopup.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns GoogleMap object (null, if not present)
	 * 
	 * @return GoogleMap
	 */
	public GoogleMap getMap() {
		return mMap;
	}
	
	public Address getAddress() {
		return mAddress;
	}
	
	public String getAddressString() {
		// Returns whatever text is shown, which may be the loading message or coordinates rather
		// than an address.
		return mLocationAddress.getText().toString(); 
	}
	
	public LatLng getLocation() {
		return mCoordinates;
	}
	
	/**
	 * Also hides the spot. enablePopup shows the spot again, but the popup itself only returns on
	 * the next touch-up.
	 */
	public void disablePopup() {
		mShowPopup = false;
		hideLocationPopup();
		mLocationSpot.setVisibility(View.INVISIBLE);
	}
	
	public void enablePopup() {
		mShowPopup = true;
		mLocationSpot.setVisibility(View.VISIBLE);
	}
	
	public void setPopupTitle(int titleId) {
		mLocationTitle.setText(titleId);
	}
	
	public void setAlwaysShowCoordinates(boolean alwaysShow) {
		mAlwaysShowCoordinates = alwaysShow;
	}

    public void setOnMapReadyListener(OnMapReadyCallback onMapReadyCallback) {
        this.mExternalOnMapReadyListener = onMapReadyCallback;
    }
	
	public Location getMyLocation() {
		if (mMap == null) {
			Log.e("ExtLocationFragment", "Error: getMap()==null");
			// Returns a Location with no fix data instead of null.
			return new Location("");
			
		} else {
			mMap.setMyLocationEnabled(true);
			// GoogleMap returns null when no location fix is available yet.
			return mMap.getMyLocation();
		}
	}
	
	public void setMapCenter(LatLng location, int zoom) {
		if (location != null && mMap != null) {
			CameraUpdate update;
			// A negative zoom, such as -1, keeps the current zoom level.
			if (zoom < 0) {
				update = CameraUpdateFactory.newLatLng(location);
			} else {
				update = CameraUpdateFactory.newLatLngZoom(location, zoom);
			}
			mMap.animateCamera(update);
		}
	}
	
	public void setMapBounds(LatLngBounds bounds) {
		if (mMap == null) {
			Log.e("ExtLocationFragment", "Error: getMap()==null");
		} else {
			// 100 is the padding in pixels around the bounds.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 100);
			mMap.animateCamera(update);
		}
	}
}
