/*
 * Binds each cursor row to a list item view: an optional icon is loaded from its URL through the
 * Pablo image loader, and the title is set in the book typeface.
 */
package de.daldazo.servicenative.documents;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

public class DocumentCursorAdapter extends ResourceCursorAdapter{
	
	public DocumentCursorAdapter(Context context, int layout, Cursor c) {
		// With flags 0 the adapter neither requeries nor observes the cursor itself, so new data
		// arrives only when its cursor is changed.
		super(context, layout, c, 0);
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int colTitle = cursor.getColumnIndex("title");
		int colIconUrl = cursor.getColumnIndex("icon");
		String iconUrl = cursor.getString(colIconUrl);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		if (icon != null) {
			// Row views are recycled, so visibility is set in both branches; a null or empty URL
			// hides the icon.
			if (iconUrl != null && iconUrl.length() > 0) {
				Pablo.with(context).load(iconUrl).into(icon);
				icon.setVisibility(View.VISIBLE);
			}else{
				icon.setVisibility(View.GONE);
			}
		}
		TextView title = (TextView) view.findViewById(R.id.text);
		TypefaceUtils.setBook(title);
		title.setText(cursor.getString(colTitle));
	}
}
