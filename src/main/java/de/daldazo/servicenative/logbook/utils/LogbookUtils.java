package de.daldazo.servicenative.logbook.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.format.DateUtils;
import android.util.Log;

import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.service.LogbookService;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for distances, day-number dates, addresses, list storage in preferences and
 * widget refreshes.
 */
public final class LogbookUtils implements LogbookConstants {

    // Factor applied to the linear distance to approximate the driven distance
    private final static float HEURISTIC = 1.5f;

    public static final String SP_NAME = "VWS_LOGBOOK_PREFERENCES";
    
    private final static DateFormat sDateFormatter = new SimpleDateFormat("EE, dd.MM.yyyy");

    private final static DateFormat sShortDateFormatter = new SimpleDateFormat("dd.MM.yyyy");
    
    private static Typeface sTypeface;
    
    public static final SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Returns the road distance in whole km. It returns 0 when any coordinate is NaN. It makes a
     * blocking network call, which Android rejects on the main thread.
     */
    public final static int getDistance(double startLat, double startLon,
            double stopLat, double stopLon) {
       
        int distance = 0;
        
        // If any of the coordinates are NaN, send a default distance
        if (!Double.isNaN(startLat) && !Double.isNaN(startLon)
                && !Double.isNaN(stopLat) && !Double.isNaN(stopLon)) {
            
            StringBuilder url = new StringBuilder();
            url.append(
                    "http://maps.googleapis.com/maps/api/distancematrix/json?origins=")
                    .append(startLat).append(",").append(startLon)
                    .append("&destinations=").append(stopLat).append(",")
                    .append(stopLon).append("&sensor=false");
                    
            Log.d(TAG, "Requesting: " + url.toString());
            
            int timeoutConnection = 10000;
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpGet get = new HttpGet(url.toString());
            
            try {
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                String received = EntityUtils.toString(entity);
                
                Log.v(TAG, "Received: " + received);
                
                JSONObject json = new JSONObject(received);
                JSONArray rowsJson = json.getJSONArray("rows");
                // The request has one origin and one destination, so only the first row and
                // element are read.
                JSONObject row = rowsJson.getJSONObject(0);
                JSONArray elements = row.getJSONArray("elements");
                JSONObject element = elements.getJSONObject(0);
                JSONObject distanceJson = element.getJSONObject("distance");
                
                // The API reports metres. Integer division truncates, so 12999 m gives 12 km.
                distance = Math.max(0, (distanceJson.getInt("value") / 1000));
            } catch (Exception e) {
                
                Log.e(TAG, "Error while calling the Google DistanceMatrix API (" + e.getMessage() + "). Returning linear distance instead!");
                
                // Any failure, including a response without a "distance" entry, falls back to the
                // straight-line estimate.
                distance = getFallbackDistance(startLat, startLon, stopLat, stopLon);
            } finally {
                // Runs on success and on failure, so the connections are always released.
                client.getConnectionManager().shutdown();
            }
        }
                 
        return distance;
    }
    
    /**
     * Method to get the distance between two points without the use of a web 
     * service/API.
     * 
     * @param startLat
     * @param startLon
     * @param stopLat
     * @param stopLon
     * 
     * @return The distance.
     */
    public final static int getFallbackDistance(double startLat, double startLon,
            double stopLat, double stopLon) {
        // The coordinates must not be NaN, because toLocation returns null for NaN.
        Location start = toLocation(startLat, startLon);
        Location stop = toLocation(stopLat, stopLon);
        
        // distanceTo gives metres. For example, 10000 m straight-line times 1.5 gives 15 km.
        return Math.max(0,
                (int) (HEURISTIC * start.distanceTo(stop) / 1000));
    }
    
    /**
     * Creates a Location object from the given coordinates.
     * 
     * @param lat The latitude.
     * @param lon The longitude.
     * 
     * @return The Location.
     */
    public final static Location toLocation(double lat, double lon) {
        Location location;
        
        // NaN marks a missing coordinate, and such input yields null.
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            location = null;
        } else {
            location = new Location("VWS");
            location.setLatitude(lat);
            location.setLongitude(lon);
        }
                
        return location;
    }

    public final static String formatDate(int julianDay) {
        long time = getTimeInMillis(julianDay);
        // The time zone is reapplied on every call because the device default can change after
        // class load.
        sDateFormatter.setTimeZone(TimeZone.getDefault());
        
        return sDateFormatter.format(new Date(time));
    }
    
    public final static String formatDateShort(int julianDay) {
        long time = getTimeInMillis(julianDay);
        sShortDateFormatter.setTimeZone(TimeZone.getDefault());
        
        return sShortDateFormatter.format(new Date(time));
    }
    
    public final static Address getAddress(Context ctx, Location location) {
        return getAddress(new Geocoder(ctx), location);
    }
    
    public final static Address getAddress(Geocoder geocoder, Location location) {
        try {
            List<Address> addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            // At most one result is requested. The result is null when nothing is found or the
            // geocoder throws IOException.
            if (!addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            // no network connection (probably)
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Stores the list as key_size plus key_0 to key_(n-1). It is written synchronously and returns
     * whether the commit succeeded.
     */
    public final static boolean saveList(SharedPreferences prefs, String key, ArrayList<String> values) {
        int oldSize = prefs.getInt(key + "_size", 0);
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "_size", values.size());
        for (int i = 0; i < values.size(); i++) {
            editor.putString(key + "_" + i, values.get(i));
        }
        
        // need to remove old entries
        for (int i = values.size(); i < oldSize; i++) {
            editor.remove(key + "_" + i);
        }
         
        return editor.commit();        
    }
    
    /**
     * Returns an empty list when no size is stored. A missing entry becomes a null element.
     */
    public final static ArrayList<String> loadList(SharedPreferences prefs, String key) {
        int size = prefs.getInt(key + "_size", 0);
        
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            values.add(prefs.getString(key + "_" + i, null));
        }

        return values;
    }
    
    /**
     * Returns the number of full days for the given time in milliseconds.
     * 
     * @param timeInMillis
     * 
     * @return The number of full days.
     */
    public final static int getJulianDay(long timeInMillis) {
        // the device's local day
        return (int) ((timeInMillis + TimeZone.getDefault().getOffset(timeInMillis)) / DateUtils.DAY_IN_MILLIS);
    }
    
    /**
     * Returns the time in milliseconds for the given number of full days.
     * 
     * @param julianDay
     * 
     * @return The time in milliseconds relative to 01.01.1970
     */
    private final static long getTimeInMillis(int julianDay) {
        // noon of the local day: it keeps its date when the clocks change
        long noon = julianDay * DateUtils.DAY_IN_MILLIS + 43200000l;
        // The offset is taken at noon itself. For example, in UTC+1 day 0 gives 43200000 -
        // 3600000, which is 11:00 UTC, or 12:00 local on 01.01.1970.
        return noon - TimeZone.getDefault().getOffset(noon);
    }

    public final static Calendar getCalendar(int julianDay) {
        // Negative day numbers yield null.
        if (julianDay < 0) {
            return null;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(getTimeInMillis(julianDay));
            return cal;
        }
    }
    
    public final static Typeface getTypeface(Context ctx) {
        // The font is loaded from assets once and reused on later calls.
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(ctx.getAssets(), "LCDigits.otf");
        }
        
        return sTypeface;
    }
    
    /**
     * Helper method to determine if the proposed location is new and whether 
     * it should be accepted.
     *
     * @param previousLocation The previous location.
     * @param proposedLocation The proposed location.
     * 
     * @return true if the proposed location can be seen as new.
     */
    public final static boolean isNewLocation(Location previousLocation, Location
            proposedLocation) {
        
        if (proposedLocation == null) {
            Log.w(TAG, "Proposed location is null. No 'new' location!");
            return false;
        }
        
        if (previousLocation == null) {
            Log.i(TAG, "Previous location is null. So accept the proposed location as 'new'!");
            return true;
        }
        
        float distance = proposedLocation.distanceTo(previousLocation);
        
        Log.i(TAG, "Distance between previous and proposed location: " + distance);
        
        // distanceTo returns metres, and only a move of strictly more than 50 m counts as new.
        if (distance > 50) {
            return true;
        } else {
            return false;
        }
    }

    public final static int getLastGoalKm(Context ctx) {
        int lastGoalKm = 0;
        
        // Takes the track with the highest start_km, whose end is start_km + driven_km. The result
        // is 0 when there are no tracks.
        Cursor cursor = ctx.getContentResolver().query(
                LogbookProvider.TRACKS_URI,
                new String[] {
                    "start_km",
                    "driven_km"
                },
                null, null, "start_km DESC");
        
        if (cursor.moveToFirst()) {
            int startKm = cursor.getInt(cursor
                    .getColumnIndex("start_km"));
            int drivenKm = cursor.getInt(cursor
                    .getColumnIndex("driven_km"));
        
            lastGoalKm = startKm + drivenKm;
        }
        cursor.close();
        
        return lastGoalKm;
    }

    public final static void updateWidget(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        final int lastKm = getLastGoalKm(ctx);

        int widgetStartKm = prefs.getInt(KEY_WIDGET_START_KM, -1);

        // The stored value defaults to -1, so the first call always stores the value and
        // refreshes, even with no tracks (0). Afterwards it refreshes only when the odometer has
        // advanced.
        if (widgetStartKm < lastKm) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_WIDGET_START_KM, lastKm);
            // apply() writes asynchronously, and the service is started without waiting for it.
            editor.apply();

            Intent i = new Intent(ctx, LogbookService.class);
            i.putExtra(KEY_WIDGET_UPDATE_ONLY, true);
            ctx.startService(i);
        }
    }

    /**
     * Creates "beautic" string of address lines. No line breaks.
     * 
     * @param address The address to format.
     * @return The address as string.
     */
    public static String formatAddress(Address address) {
        // Returns an empty string for null. getMaxAddressLineIndex is -1 for an address without
        // lines, so the loop then adds nothing.
        String formatted = "";
        if (address != null) {
            int l = address.getMaxAddressLineIndex();
            for (int i = 0; i <= l; i++) {
                formatted += (i == 0 ? "" : ", ");
                formatted += address.getAddressLine(i);
            }
        }

        return formatted;
    }
    
    /**
     * Micro degree...
     * 
     * @param l The double value.
     * @return The E6 int.
     */
    public static int writeE6FromDouble(double l) {
        // The cast truncates toward zero, so 13.4049999 gives 13404999.
        return (int) (l * 1E6);
    }
    
    /**
     * Back again...
     * 
     * @param e6 The E6 int.
     * @return The double equivalent.
     */
    public static double getDoubleFromE6(int e6) {
        return e6 / 1E6;
    }
}
