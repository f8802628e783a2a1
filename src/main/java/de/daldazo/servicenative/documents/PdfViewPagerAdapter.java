package de.daldazo.servicenative.documents;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;

import net.cynelin.widgets.gestureimage.GestureImageView;

/**
 * Supplies one zoomable image view per page URL; each page's view object doubles as its pager key.
 */
public class PdfViewPagerAdapter extends PagerAdapter {

    /**
     * the context used for instantiate new views
     */
    private Context mContext;

    /**
     * the array list of urls, which represent the page files
     */
    private ArrayList<String> mUrls;

    public PdfViewPagerAdapter(Context c) {
        mContext = c;
    }

    /**
     * sets the specified url values and refreshes the adapter
     * 
     * @param urls the urls to set
     */
    public void setValues(ArrayList<String> urls) {
        // Keeps the caller's list itself, not a copy, then makes the pager re-read the count.
        mUrls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero pages until setValues has been called.
        return (mUrls != null) ? mUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches instantiateItem, which returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        GestureImageView v = null;
        // A position past the list returns null and adds nothing to the parent.
        if (position < mUrls.size()) {
            // get the url which will be send to the picasso wrapper to download the image
            String fileName = mUrls.get(position);

            // create the image view and set the base layout params
            v = new GestureImageView(mContext);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Any name not ending in "png" gets ".png" appended before the asset check, e.g.
            // "assets:docs/p1" is opened as asset "docs/p1.png".
            if (!fileName.endsWith("png")) {
                fileName += ".png";
            }

            // check if the file is located within the assets...
            if (fileName.startsWith("assets:")) {
                // A missing or unreadable asset leaves the page view without an image.
                try {
                    v.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open(fileName.substring("assets:".length()))));
                } catch (IOException ignore) {
                    // no image for that file available...
                }

                // else use picasso to load the url...
            } else {
                // load the url...
                Pablo.with(mContext).load(fileName).into(v);
            }

            // set the image view to the parent container
            parent.addView(v);
        }

        return v;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        parent.removeView((View) object);
    }

}
