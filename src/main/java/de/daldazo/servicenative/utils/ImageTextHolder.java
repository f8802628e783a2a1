/*
 * Pairs a drawable with a label, both set once in the constructor and only read afterwards;
 * ImageTextAdapter shows one holder per list row.
 */
package de.daldazo.servicenative.utils;

import android.graphics.drawable.Drawable;

public class ImageTextHolder {

    private final Drawable mDrawable;

    private final String mLabel;

    public ImageTextHolder(final Drawable drawable, final String label) {
        mDrawable = drawable;
        mLabel = label;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public String getLabel() {
        return mLabel;
    }
}
