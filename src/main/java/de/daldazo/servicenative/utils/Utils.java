package de.daldazo.servicenative.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import de.daldazo.servicenative.content.SharedFilesProvider;

import java.io.OutputStream;

public class Utils {

	private static final String TAG = "Utils";

	public static int dipToPx(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * @return the context wrapped in the dialog theme, for views shown inside dialogs
	 */
	public static Context getThemedContext(Context context) {
		return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
	}

	public static LayoutInflater getThemedInflater(Context context) {
		return LayoutInflater.from(getThemedContext(context));
	}

	public static boolean isIntentResolvable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Starts the intent, or the intent with the fallback action when nothing handles the first one.
	 */
	public static void startActivityWithFallBack(Context context, Intent intent, String fallbackAction) {
		if (!isIntentResolvable(context, intent)) {
			intent.setAction(fallbackAction);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No activity for " + intent, e);
		}
	}

	/**
	 * Starts turn-by-turn navigation to the position, in walking mode if asked; falls back to the route in a map.
	 */
	public static void startFailSafeNavigation(Context context, double lat, double lng, boolean walking) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng
				+ (walking ? "&mode=w" : "")));
		if (!isIntentResolvable(context, intent)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr=" + lat + ","
					+ lng + (walking ? "&dirflg=w" : "")));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No activity for " + intent, e);
		}
	}

	/**
	 * Writes the object into the app's files directory, private to the app; {@link #shareResult} grants it to the app it is sent to.
	 */
	public static boolean saveToFile(Context context, String fileName, StreamWritable writable) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			writable.writeToStream(out);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Could not write " + fileName, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Log.w(TAG, "Could not close " + fileName, e);
				}
			}
		}
	}

	/**
	 * Offers the file from the app's files directory to the apps that send files of its type,
	 * granting the chosen app read access to it.
	 *
	 * @return false if no app handles it
	 */
	public static boolean shareResult(Context context, String fileName, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, SharedFilesProvider.getUri(fileName));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!isIntentResolvable(context, intent)) {
			return false;
		}
		Intent chooser = Intent.createChooser(intent, null);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		return true;
	}
}
