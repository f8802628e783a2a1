package de.daldazo.servicenative.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the VW Headline face.
 */
public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context) {
		super(context);
		init();
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			TypefaceUtils.setBook(this);
		}
	}
}
