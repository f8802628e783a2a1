/*
 * Binds each track row of the cursor into trip_list_item, filling the title, date, duration and
 * length from TourUtils. It also shows a thumbnail decoded from the file path in the "thumb"
 * column, or a placeholder when that path is null or the file cannot be decoded.
 */
package de.daldazo.servicenative.tour;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

/**
 * 
 * Adapter to display the list with the tour tracks
 * 
 */
public class TripListAdapter extends ContextualUndoResourceCursorAdapter {

	public TripListAdapter(Context context, Cursor cursor) {
		super(context, R.layout.trip_list_item, cursor, false);
	}

	private Bitmap getBitmap(Cursor cursor){
		String thumb=cursor.getString(cursor.getColumnIndex("thumb"));
		if(thumb==null){
			return null;
		}else{
			// decodeFile returns null when the file is missing or unreadable, and bindView then
			// falls back to the placeholder.
			return BitmapFactory.decodeFile(thumb);
		}
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		long id = TourUtils.getId(context, cursor);
		// The track id is narrowed to int to serve as the row view's id.
		view.setId((int) id);
		TextView text = (TextView) view.findViewById(R.id.title);
		text.setText(TourUtils.getTitle(context, cursor));
		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(TourUtils.getDate(cursor));
		TextView duration = (TextView) view.findViewById(R.id.duration);
		duration.setText(TourUtils.getDuration(cursor));
		TextView length = (TextView) view.findViewById(R.id.length);
		length.setText(TourUtils.getLength(cursor));
		ImageView imageView=(ImageView)view.findViewById(R.id.imageView1);
		Bitmap bm=getBitmap(cursor);
		if(bm!=null){
			imageView.setImageBitmap(bm);
		}else{
			// Setting the placeholder explicitly also clears a bitmap left over from a recycled
			// row.
			imageView.setImageResource(R.drawable.photo_dummy);
		}
		
		TypefaceUtils.setBook(text, date, duration, length);
	}
}
