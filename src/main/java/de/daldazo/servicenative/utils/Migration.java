/*
 * Runs one-time data migrations whenever the app's versionCode differs from the one last recorded
 * in the shared preferences file. update compares the two numbers, calls upgrade or downgrade, and
 * then saves the current code so that the same steps do not run again on the next launch. upgrade
 * runs version-gated steps in ascending order. These steps rewrite the user data JSON, turn Base64
 * photos and sketches kept in preferences into image files on storage, and move the logbook
 * mileage into the logbook preferences. Stored sketch objects are removed on every upgrade.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.accidentreport.AccidentGridImageActivity;
import de.daldazo.servicenative.logbook.LogbookConstants;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.mycar.PersonalEditActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Migration {


    /**
	 * Shared preference key for storing version code.
	 */
	public static final String SP_KEY_VERSION = "sp_key_version";
	
	/**
	 * Gets version code from shared preferences and compares with actual version code.
	 * If there is a mismatch upgrade or downgrade is triggered.
	 * @param context the context.
	 */
	public static void update(final Context context) {
		
		final SharedPreferences sp = context.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
		
		// get version from preferences
		final int spVersion = sp.getInt(SP_KEY_VERSION, 0);
		int version;
		
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;

			// The current code is stored after the migration returns, whether or not a step
			// failed, because each step catches its own exceptions; a failed step is therefore not
			// retried. For example, stored 30 and installed 75 runs only the 40 and 70 steps.
			if (spVersion < version) upgrade(context, sp, spVersion, version);
			else if (spVersion > version) downgrade(context, sp, spVersion, version);
			
			// store current version
			sp.edit().putInt(SP_KEY_VERSION, version).apply();
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be resolved, nothing is migrated and the stored
			// version stays unchanged, so the comparison runs again on the next call.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Upgrades code according to preference version and current version.
	 * @param context the context.
	 * @param sharedPreferences the preferences.
	 * @param fromVersion the current preferences version.
	 * @param toVersion the desired version.
	 */
	private static void upgrade(final Context context, final SharedPreferences sharedPreferences, final int fromVersion, final int toVersion) {
		
		/**
		 * Update logic: handle version codes here.
		 */

        if (toVersion >= 22 && fromVersion < 22) {
            // extract zip code and city
            final JSONObject data = JSONObjectHelper.create(sharedPreferences.getString(Constants.SP_KEY_USER_DATA, ""));
            // Version 22 splits a combined zip-and-city value into separate city and zip keys of
            // the user data JSON.
            final String cityData = data.optString("city");
            String city = cityData;
            String zip = "";

            // find() takes the first run of digits as group 1 and the text after one following
            // space as group 4. For example, '10115 Berlin' gives zip '10115' and city 'Berlin',
            // and '12345' alone gives a null group 4. If there are no digits, zip stays empty and
            // the city value is kept as it was.
            final Pattern pattern = Pattern.compile("((\\d)+)( (.*))?");
            final Matcher matcher = pattern.matcher(cityData);
            if (matcher.find()) {
                zip = matcher.group(1);
                city = matcher.group(4);
            }

            // Groups that did not take part in the match return null; turning them into empty
            // strings keeps nulls out of the stored JSON.
            if (zip == null) zip = "";
            if (city == null) city = "";

            // store to preferences
            try {
                data.put("city", city);
                data.put("zip", zip);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // The whole user data object is written back, so every other key read at the start is
            // preserved.
            sharedPreferences.edit().putString(Constants.SP_KEY_USER_DATA, data.toString()).apply();
        }

        // Each gated step runs only when the stored version is below its threshold and the
        // installed one is at or above it. Steps therefore run in ascending order, and each one's
        // exceptions are caught so that later steps still run.
        if (toVersion >= 28 && fromVersion < 28) {
            try {
                upgrade28(sharedPreferences);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        if (toVersion >= 40 && fromVersion < 40) {
            try {
                upgrade40(context, sharedPreferences);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        if (toVersion >= 70 && fromVersion < 70) {
            try {
                upgrade70(context, sharedPreferences);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every upgrade, whatever the version numbers, and drops the stored sketch
        // objects.
        alwaysDeleteSketchItems(sharedPreferences);
	}

    /**
     * Derives the current odometer reading from the most recent logbook track, the one with the
     * highest _id, and stores it in the logbook preferences in place of the old start-km key. For
     * example, start_km 1200 and driven_km 35 give 1235. If there are no tracks, nothing is
     * written.
     */
    private static void upgrade70(final Context context, final SharedPreferences sharedPreferences) {
        Cursor c;
        SharedPreferences logbookPrefs;
        c = context.getContentResolver().query(LogbookProvider.TRACKS_URI, null, null, null, "_id DESC limit 1 ");
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex("start_km");
            int columnIndexDriven = c.getColumnIndex("driven_km");
            int startKm = c.getInt(columnIndex);
            int drivenKm = c.getInt(columnIndexDriven);

            final int currentKm = startKm + drivenKm;
            logbookPrefs = LogbookUtils.getPrefs(context);
            logbookPrefs.edit().putInt(LogbookConstants.KEY_CURRENT_KM, currentKm).apply();
            logbookPrefs.edit().remove("logbook.START_KM").apply();
        }
        // The cursor is closed whether or not a row was found.
        c.close();
    }

    private static void alwaysDeleteSketchItems(final SharedPreferences sharedPreferences) {
        sharedPreferences.edit().remove("sketch_objects").apply();
    }

    /**
     * Creates a darkened, blurred copy of the user's profile photo and records its location under
     * blurUri. Any failure, including user data that is empty or not valid JSON, propagates to the
     * catch in upgrade and leaves the stored user data unchanged.
     */
    private static void upgrade40(final Context context, final SharedPreferences sharedPreferences) throws Exception {
        final String userdata = sharedPreferences.getString(Constants.SP_KEY_USER_DATA, "");
        final JSONObject json = new JSONObject(new JSONTokener(userdata));
        final String imageUri = json.optString("imageUri");

        if (imageUri != null && imageUri.length() > 0) {
            final Resources res = context.getResources();
            final int blurWidth = res.getDimensionPixelSize(R.dimen.photo_blur_width);
            final int blurHeight = res.getDimensionPixelSize(R.dimen.photo_blur_height);
            // imageUri is used here as a plain file path for decoding.
            final Bitmap thumbnail = BitmapFactory.decodeFile(imageUri);
            final Bitmap blur = BitmapUtils.createDarkenBlurImage(context, thumbnail, blurWidth, blurHeight);
            // The source bitmap is recycled only after the blur has been built from it; the blur
            // itself is recycled only after it has been written to storage.
            thumbnail.recycle();

            final Uri savedImageUri = ImageResponseHandler.saveOnSDCard(PersonalEditActivity.PATH_PERSONAL_PHOTO, blur, "blur", true);

            blur.recycle();
            json.put("blurUri", savedImageUri.toString());
            sharedPreferences.edit().putString(Constants.SP_KEY_USER_DATA, json.toString()).apply();
        }

    }

    /**
     * Moves Base64 image data kept inside preferences into files: the accident persons' photos,
     * the nested damage photo bundles and the freehand sketch. Each list is written back as soon
     * as its loop finishes, so a JSONException partway through leaves the earlier lists already
     * converted.
     */
    private static void upgrade28(final SharedPreferences sharedPreferences) throws JSONException {
        final JSONArray accidentArray = JSONArrayHelper.create(sharedPreferences.getString("SP_KEY_ACCIDENT_PERSONS", "[]"));

        for (int i = 0; i < accidentArray.length(); i++) {
            final JSONObject person = accidentArray.optJSONObject(i);
            // A person without a photos array gets an empty one here.
            final JSONArray photosPerson = JSONObjectHelper.getJSONArray(person, "photos", new JSONArray());
            final JSONArray cleanArray = cleanPhotoArray(photosPerson, AccidentGridImageActivity.PATH_ACCIDENT_PHOTO);

            person.putOpt("photos", cleanArray);
            accidentArray.put(i, person);
        }

        sharedPreferences.edit().putString("SP_KEY_ACCIDENT_PERSONS", accidentArray.toString()).apply();

        final JSONArray carArray = JSONArrayHelper.create(sharedPreferences.getString("damage_photos", "[]"));
        for (int i = 0; i < carArray.length(); i++) {
            // damage_photos is three levels deep: an array per entry, each holding bundles, and
            // each bundle is a photo array cleaned the same way as the persons' photos.
            final JSONArray photosBundlesCar = carArray.optJSONArray(i);
            for (int j = 0; j < photosBundlesCar.length(); j++) {

                final JSONArray photobundle = photosBundlesCar.optJSONArray(j);
                final JSONArray cleanBundle = cleanPhotoArray(photobundle, AccidentGridImageActivity.PATH_ACCIDENT_PHOTO);
                photosBundlesCar.put(j, cleanBundle);
            }
            carArray.put(i, photosBundlesCar);
        }

        sharedPreferences.edit().putString("damage_photos", carArray.toString()).apply();

        // The key keeps its name, but its value changes from Base64 data to the saved file's URI
        // string. A failure here is logged and leaves the Base64 value in place.
        final String freehand = sharedPreferences.getString("sketch_freehand", "");
        if (freehand.length() > 0) {
            try {
                final Uri uri = ImageResponseHandler.saveOnSDCard(AccidentGridImageActivity.PATH_ACCIDENT_PHOTO, de.daldazo.servicenative.graphics.BitmapFactory.decodeBase64(freehand), "freehand", true);
                sharedPreferences.edit().putString("sketch_freehand", uri.toString()).apply();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Writes each photo's Base64 'thumb' to a file under path when the photo has no 'thumbUri'
     * yet, then stores the file's encoded path as thumbUri while keeping the thumb itself. The
     * array is changed in place and returned, null input yields null, and a photo whose save fails
     * stays unchanged.
     */
    private static JSONArray cleanPhotoArray(final JSONArray photos, final String path) throws JSONException {
        if (photos == null) return null;
        for (int i = 0; i < photos.length(); i++) {
            final JSONObject photo = photos.optJSONObject(i);

            if (photo != null) {
                final String thumb = photo.optString("thumb");
                String thumbUri = photo.optString("thumbUri");
                if (thumbUri.length() <= 0 && thumb.length() > 0) {
                    try {
                        final Uri uri = ImageResponseHandler.saveOnSDCard(path, de.daldazo.servicenative.graphics.BitmapFactory.decodeBase64(thumb), "thumb", true);
                        thumbUri = uri.getEncodedPath();
                        photo.put("thumbUri", thumbUri);

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            photos.put(i, photo);
        }
        return photos;
    }

    /**
	 * Downgrades code according to preference version and current version.
	 * @param context the context.
	 * @param sharedPreferences the preferences.
	 * @param fromVersion the current preferences version.
	 * @param toVersion the desired version.
	 */
	private static void downgrade(final Context context, final SharedPreferences sharedPreferences, final int fromVersion, final int toVersion) {
	}
	
}
