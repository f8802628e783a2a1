/*
 * Turns coordinates into Address objects. It first asks the platform Geocoder for one result, and
 * if that throws an IOException it requests the Google Maps geocode JSON over HTTP instead. The
 * JSON path maps only the first result into a single Address: it fills fields from
 * address_components by type, then writes address lines from the comma-separated
 * formatted_address. Failures on the HTTP path yield an empty list rather than an exception.
 */
package de.daldazo.servicenative.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.JSONObjectHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocoderWrapper {
	
	/**
	 * Internal codes returned by getType; 0 means the component is ignored.
	 */
	private static final int TYPE_STREET_NUMBER = 5;
	
	private static final int TYPE_CITY = 4;
	
	private static final int TYPE_COUNTRY_CODE = 3;
	
	private static final int TYPE_POSTAL_CODE = 2;
	
	private static final int TYPE_STREET = 1;
	
	private Geocoder mGeocoder;
	
	public GeocoderWrapper(Context context) {
		mGeocoder = new Geocoder(context);
	}
	
	/**
	 * The HTTP fallback runs only when the platform call throws IOException, not when it returns
	 * no addresses.
	 */
	public List<Address> getFromLocation(double latitude, double longitude) {
		List<Address> addresses = null;
		try {
			addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException exception) {
			exception.printStackTrace();
			addresses = getViaHttp(latitude, longitude);
		}
		return addresses;
	}
	
	private List<Address> getViaHttp(double latitude, double longitude) {
		OkHttpClient client = new OkHttpClient();
        URL url;
        InputStream stream = null;
        // Stays empty if the request or read fails, because the IOException below is swallowed.
        List<Address> addresses = new ArrayList<Address>();
        try {
            // %s formats a double with Double.toString, so the decimal point is '.' whatever the
            // default locale is; language=de asks for German names.
            String urlString = String.format(
            	"https://maps.google.com/maps/api/geocode/json?latlng=%s,%s&sensor=false&language=de",
            	latitude,
            	longitude
            );
            
            url = new URL(urlString);
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            // Reads the whole response body and decodes it as UTF-8 before parsing.
            String result = new String(response.body().bytes(), "UTF-8");
            addresses = buildFromJSON(result);
        } catch (IOException e) {
        } finally {
        	if (stream != null) {
        		try {
					stream.close();
				} catch (IOException exception) {
				}
        	}
        }
        return addresses;
	}
	
	/**
	 * Only results[0] is used. A missing results array, first result or address_components array
	 * each return an empty list.
	 */
	private List<Address> buildFromJSON(String jsonString) {
		List<Address> addresses = new ArrayList<Address>();
    	JSONObject rootObject = JSONObjectHelper.create(jsonString);
    	JSONArray resultsObject = rootObject.optJSONArray("results");
    	if (resultsObject != null) {
    		JSONObject firstResultObject = resultsObject.optJSONObject(0);
    		if (firstResultObject == null) {
    			return addresses;
    		}
    		JSONArray addressParts = firstResultObject.optJSONArray("address_components");
    		if (addressParts == null) {
    			return addresses;
    		}
    		
    		Address address = new Address(Locale.getDefault());
    		for (int index = 0; index < addressParts.length(); index++) {
    			JSONObject addressObject = addressParts.optJSONObject(index);
    			if (addressObject == null) {
    				continue;
    			}
    			
    			// A component with several known types is classified by the priority order in
    			// getType.
    			switch (getType(addressObject)) {
					case TYPE_COUNTRY_CODE:
						address.setCountryCode(addressObject.optString("short_name"));
						break;
					case TYPE_POSTAL_CODE:
						address.setPostalCode(addressObject.optString("long_name"));
						break;
					case TYPE_STREET:
						address.setThoroughfare(addressObject.optString("long_name"));
						break;
					case TYPE_STREET_NUMBER:
						address.setAddressLine(0, addressObject.optString("long_name"));
						break;
					case TYPE_CITY:
						address.setLocality(addressObject.optString("long_name"));
						break;
					default:
						break;
				}
    		}
    		String formattedAddress = firstResultObject.optString("formatted_address");
    		if (formattedAddress != null) {
    			String[] addressLines = formattedAddress.split(", ");
    			for(int index = 0; index < addressLines.length; index++) {
    				address.setAddressLine(index, addressLines[index]);
    			}
    		}
    		
    		addresses.add(address);
    	}
    	
    	return addresses;
	}
	
	/**
	 * Types are checked in a fixed order: route, locality, country, postal_code, street_number. A
	 * component tagged with several of them gets the first match. Anything else maps to 0.
	 */
	private int getType(JSONObject addressObject) {
		JSONArray types = addressObject.optJSONArray("types");
		
		if (JSONArrayHelper.arrayContains("route", types)) {
			return TYPE_STREET;
		} else if (JSONArrayHelper.arrayContains("locality", types)) {
			return TYPE_CITY;
		} else if (JSONArrayHelper.arrayContains("country", types)) {
			return TYPE_COUNTRY_CODE;
		} else if (JSONArrayHelper.arrayContains("postal_code", types)) {
			return TYPE_POSTAL_CODE;
		} else if (JSONArrayHelper.arrayContains("street_number", types)) {
			return TYPE_STREET_NUMBER;
		} else {
			return 0;
		}
	}
	
    /**
     * Copies the stream in 1 KB chunks until read returns -1. The stream is left open for the
     * caller.
     */
    public byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
