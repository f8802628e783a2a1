/*
 * Turns the signs placed on an accident sketch into a JSON array string and rebuilds them from
 * such a string. createJSONString reads each child of the sketch layout as a SketchImageView and
 * records its top and left margins, image resource id and rotation. loadFromJSONString reads the
 * same four keys back, creates a new view per entry and appends it to the layout. Both methods
 * depend on the key constants at the bottom, so changing a key stops strings written with the old
 * key from loading.
 */
package de.daldazo.servicenative.accidentreport;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.JSONObjectHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SketchPersistenceHelper {

	/**
	 * A null layout yields the empty array "[]". The casts require every child to be a
	 * SketchImageView with FrameLayout params. A sign whose put throws JSONException is left out,
	 * and the remaining signs are still written.
	 */
	public static String createJSONString(FrameLayout sketchView) {
		JSONArray resultList = new JSONArray();
		if (sketchView == null) {
			return resultList.toString();
		}
		for (int i = 0; i < sketchView.getChildCount(); i++) {
			SketchImageView aktImageView = (SketchImageView) sketchView.getChildAt(i);
			FrameLayout.LayoutParams aktParams = (FrameLayout.LayoutParams) aktImageView.getLayoutParams();
			float angle = aktImageView.getRotation();
			try {
				JSONObject aktSign = new JSONObject();
				aktSign.put(JSON_KEY_TOP, aktParams.topMargin);
				aktSign.put(JSON_KEY_LEFT, aktParams.leftMargin);
				aktSign.put(JSON_KEY_RES_ID, aktImageView.getImageResourceId());
				aktSign.put(JSON_KEY_ROTATION, angle);
				resultList.put(aktSign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultList.toString();
	}

	/**
	 * Views are added after any existing children, so a caller that wants only the stored signs
	 * must clear the layout first. Entries for which the helper returns null are skipped, and
	 * missing keys fall back to 0.
	 */
	public static void loadFromJSONString(FrameLayout sketchView, String jsonString, View.OnClickListener listener) {
		JSONArray aktSketch = JSONArrayHelper.create(jsonString);
		for (int i = 0; i < aktSketch.length(); i++) {
			JSONObject aktSign = JSONArrayHelper.getJSONObject(aktSketch, i, null);
			if (aktSign == null) {
				continue;
			}
			SketchImageView aktImageView = new SketchImageView(sketchView.getContext());
			FrameLayout.LayoutParams aktParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			aktParams.leftMargin = JSONObjectHelper.getInt(aktSign, JSON_KEY_LEFT, 0);
			aktParams.topMargin = JSONObjectHelper.getInt(aktSign, JSON_KEY_TOP, 0);
			// Top-left gravity makes the stored margins act as offsets from the layout's upper
			// left corner, matching the margins createJSONString read out.
			aktParams.gravity = Gravity.TOP | Gravity.LEFT;
			aktImageView.setLayoutParams(aktParams);
			aktImageView.setImageResource(JSONObjectHelper.getInt(aktSign, JSON_KEY_RES_ID, 0));
			try {
				// Rotation is written as a float but read back as a double and narrowed again.
				aktImageView.setRotation((float) JSONObjectHelper.getDouble(aktSign, JSON_KEY_ROTATION, 0));
			} catch (NoSuchMethodError e) {
				// rotation not supported on this platform
			}
			// Every restored sign gets the same click listener.
			aktImageView.setOnClickListener(listener);
			sketchView.addView(aktImageView);
		}
	}

	private static final String JSON_KEY_TOP = "top";
	private static final String JSON_KEY_LEFT = "left";
	private static final String JSON_KEY_RES_ID = "res";
	private static final String JSON_KEY_ROTATION = "rot";
}
