/*
 * Opens the document in the cursor's current row according to its "type" column, parsing the
 * "content" column as JSON. A "pdf_type" row with page URLs goes to the page slider. A "link_type"
 * row goes either to an external viewer or to the in-app page screen. Anything else, including a
 * PDF with no pages, shows a dialog with the raw content. Parent intents can be placed before the
 * started intent to build a back stack.
 */
package de.daldazo.servicenative.documents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.p2f.Page2FlipActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenHelper {

	public static void openFromCursor(Cursor cursor, Context context, Intent[] parent) {
		String title = cursor.getString(cursor.getColumnIndex("title"));
		// Example: main_type 3 gives brand "C", and main_type 2 gives "V".
		int main_type = cursor.getInt(cursor.getColumnIndex("main_type"));
		// types 1 and 3 are the commercial ones
		String brand = main_type == 1 || main_type==3
								? "C"
								: "V";
		String type = cursor.getString(cursor.getColumnIndex("type"));
		JSONObject content = JSONObjectHelper.create(cursor.getString(cursor.getColumnIndex("content")));
		Intent intent=null;
		if ("pdf_type".equals(type)) {
			JSONArray pageUrls = content.optJSONArray("pageUrls");
			if (pageUrls != null && pageUrls.length() > 0) {
				intent = new Intent(context, PDFSliderActivity.class);
				intent.putExtra(PDFSliderActivity.KEY_TITLE, title);
				intent.putExtra(PDFSliderActivity.KEY_BRAND, brand);
				intent.putExtra(PDFSliderActivity.KEY_PAGE_URLS, pageUrls.toString());
			}else{
				Log.e("pageUrls", "" + pageUrls);
			}
		} else if ("link_type".equals(type)) {
			String url = content.optString("url");
			boolean external = content.optBoolean("external");
			if (external) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} else {
				intent = new Intent(context, Page2FlipActivity.class);
				intent.putExtra(Page2FlipActivity.EXTRA_KEY_HEADER_TEXT, title);
				intent.putExtra(Page2FlipActivity.EXTRA_KEY_BRAND, brand);
				intent.putExtra(Page2FlipActivity.EXTRA_KEY_URL, url);
				// Example: a URL beginning with "file:" sets this to true, and any other scheme
				// sets it to false.
				intent.putExtra(Page2FlipActivity.KEY_ALLOW_EXTERN, url.startsWith("file:"));
			}
		}
		if (intent == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(content.toString());
			builder.setPositiveButton(R.string.common_ok, null);
			builder.show();
		} else {
			// startActivities launches the intents in order, so the document screen ends up on top
			// of any parents.
			context.startActivities(concatIntents(parent, intent));
		}
	}

	/**
	 * Appends the intent after the parent intents. Example: two parents give a new array of three
	 * with the intent at index 2, and null or empty parents give a one-element array.
	 */
	private static Intent[] concatIntents(Intent[] parent, Intent intent) {
		Intent[] intents;
		if (parent == null || parent.length == 0) {
			intents = new Intent[] { intent };
		} else {
			intents = Arrays.copyOf(parent, parent.length + 1);
			intents[parent.length] = intent;
		}
		return intents;
	}

	public static void openFromCursor(Cursor cursor, Context context) {
		openFromCursor(cursor, context, null);
	}

}
