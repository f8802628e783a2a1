/*
 * Loads font files from the app's assets and caches each Typeface by its asset name in a static
 * map, so every later request for the same name reuses one instance. Callers either fetch a
 * Typeface through a Context or View, or apply one to TextViews. The multi-view setter keeps each
 * view's current style.
 */
package de.daldazo.servicenative.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {

	public static final String VW_HEADLINE_BOOK = "VWHeadlineOT-Book.ttf";
	public static final String VW_HEADLINE_SEMIBOLD = "VWHeadlineOT-Semibold.ttf";

	/**
	 * Shared by all callers for the life of the process. Entries are never removed, and the
	 * capacity of 4 is only a sizing hint.
	 */
	private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>(4);
	
	public static Typeface getTypeface(String name, View view) {
		return getTypeface(name, view.getContext());
	}
	
	public static Typeface getTypeface(String name, Context context) {
		// On a miss the asset is read once and stored. Later calls with the same name return the
		// stored instance, whatever context they pass.
		Typeface typeface = TYPEFACES.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), name);
			TYPEFACES.put(name, typeface);
		}
		return typeface;
	}
	
	public static <V extends TextView> V setTypeface(String name, V view) {
		if (view != null) {
			view.setTypeface(getTypeface(name, view));
		}
		return view;
	}
	
	public static void setTypeface(String name, TextView... views) {
		if (views == null || views.length == 0) {
			return;
		}
		
		// The typeface is resolved through the first view's context and shared by all views, so no
		// element of the array may be null.
		Typeface typeface = getTypeface(name, views[0]);
		for (TextView view : views) {
			// Passing the current style keeps bold or italic from the old typeface; a bold view
			// stays bold in the new family.
			if (view.getTypeface() != null) {
				view.setTypeface(typeface, view.getTypeface().getStyle());
			} else {
				view.setTypeface(typeface);
			}
		}
	}
	
	public static void setSemibold(TextView... views) {
		setTypeface(VW_HEADLINE_SEMIBOLD, views);
	}
	
	public static void setBook(TextView... views) {
		setTypeface(VW_HEADLINE_BOOK, views);
	}
	
	public static Typeface getSemibold(Context context) {
		return getTypeface(VW_HEADLINE_SEMIBOLD, context);
	}

	public static Typeface getBook(Context context) {
		return getTypeface(VW_HEADLINE_BOOK, context);
	}
}
