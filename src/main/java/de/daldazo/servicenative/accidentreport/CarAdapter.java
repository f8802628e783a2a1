/*
 * Adapter that shows each drawable of a TypedArray as a padded ImageView. It also reports each
 * item's size including that padding. The TypedArray is used for as long as the adapter is, so the
 * caller must not recycle it while the adapter is in use.
 */
package de.daldazo.servicenative.accidentreport;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CarAdapter extends BaseAdapter {

    private Context mContext;
    private TypedArray mCarArray;

    public CarAdapter(Context context, TypedArray carArray) {
        mContext = context;
        mCarArray = carArray;
    }

    public int getCount() {
        return mCarArray.length();
    }

    public Object getItem(int position) {
        return mCarArray.getIndex(position);
    }

    public long getItemId(int position) {
        // Resource id of the drawable at this position, or 0 when that entry is not a resource
        // reference.
        return mCarArray.getResourceId(position, 0);
    }

    // provide an ImageView for each item, reusing recycled views
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, create a new one
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) convertView;
        }
        // The 10-pixel padding on each side is why getWidth and getHeight add 20.
        imageView.setPadding(10, 10, 10, 10);

        imageView.setImageDrawable(mCarArray.getDrawable(position));
        return imageView;
    }

    public int getWidth(int position) {

        // Intrinsic width plus both side paddings; e.g. an 80-pixel-wide drawable gives 100.
        return mCarArray.getDrawable(position).getIntrinsicWidth() + 20;
    }

    public int getHeight(int position) {
        return mCarArray.getDrawable(position).getIntrinsicHeight() + 20;

    }

}
