/*
 * Shows ImageTextHolder items as rows built from the photo list item layout. For each row,
 * fillView puts the holder's drawable into the image view with id drawable and its label into the
 * text view with id label.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.servicenative.R;

public class ImageTextAdapter extends ListAdapter<ImageTextHolder> {

    public ImageTextAdapter(final Context context) {
        super(context, R.layout.photo_list_item);
    }

    @Override
    protected void fillView(final Context context, final View view, final ImageTextHolder object) {
        ((ImageView) view.findViewById(R.id.drawable)).setImageDrawable(object.getDrawable());
        ((TextView) view.findViewById(R.id.label)).setText(object.getLabel());
    }
}
