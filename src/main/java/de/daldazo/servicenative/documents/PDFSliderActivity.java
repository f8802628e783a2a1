package de.daldazo.servicenative.documents;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONArrayHelper;
import de.daldazo.servicenative.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows a title and a swipeable list of page images, with one indicator dot per page; all input
 * comes from the launching intent's extras.
 */
public class PDFSliderActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * the cached bitmap for representing an inactive indicator
     */
    private Bitmap inactive;

    /**
     * the cached bitmap for representing an active indicator
     */
    private Bitmap active;

    /**
     * the view pager instance to swipe through the pdf files
     */
    private ViewPager mViewPager;

    /**
     * the container which contains all the indicator elements
     */
    private LinearLayout mIndicatorContainer;

    /**
     * the current active indicator
     */
    private ImageView currentIndicator;

    /**
     * the adapter which supplies the correct views for the view pager instance
     */
    private PdfViewPagerAdapter mAdapter;

    /**
     * the key which will be used to retrieve the header background image from the intent.
     */
    public static final String KEY_HEADER_BACKGROUND = "pdfslider.HEADER_BACKGROUND";

    /**
     * the key which will be used to retrieve the title from the intent
     */
    public static final String KEY_TITLE = "pdfslider.TITLE";

    /**
     * the key which will be used to retrieve the json array with the image urls from the intent
     */
    public static final String KEY_PAGE_URLS = "pdfslider.PAGE_URLS";

    /**
     * the key which will be used to retrieve the brand key to choose the corresponding navbar icon
     */
    public static final String KEY_BRAND = "pdfslider.BRAND";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        // Title and page list are both required. Without either, the activity finishes without a
        // layout, and the bitmap fields stay null for onDestroy.
        if (i.hasExtra(KEY_TITLE) && i.hasExtra(KEY_PAGE_URLS)) {
            setContentView(R.layout.pdf_slider);

            // cache the indicator bitmaps
            Resources resources = getResources();
            // Decoded once and shared by every indicator view, so a state change only swaps which
            // bitmap a view points at.
            active = BitmapFactory.decodeResource(resources, R.drawable.indicator_active);
            inactive = BitmapFactory.decodeResource(resources, R.drawable.indicator_inactive);

            // get all the ui elements
            mIndicatorContainer = (LinearLayout) findViewById(R.id.indicatorContainer);
            mViewPager = (ViewPager) findViewById(R.id.viewPager);

            // set the adapter to the view pager
            mAdapter = new PdfViewPagerAdapter(this);
            mViewPager.setAdapter(mAdapter);
            mViewPager.setOnPageChangeListener(this);

            mActionBar.setTitle(i.getStringExtra(KEY_TITLE));

            // select the icon depending on the provided brand
            String brand = i.getStringExtra(KEY_BRAND);
            // "C" in any letter case picks one navbar icon and any other brand picks the other; a
            // missing brand keeps the action bar's default icon.
            if (brand != null) {
                if (brand.equalsIgnoreCase("C")) {
                    mActionBar.setNavbarIconResource(R.drawable.vwn_icon_navbar);
                } else {
                    mActionBar.setNavbarIconResource(R.drawable.vw_icon_navbar);
                }
            }

            // get the image urls to display the pages and parse from string to json
            JSONArray jsonPageArray = JSONArrayHelper.create(i.getStringExtra(KEY_PAGE_URLS));

            // create a list for storing the url to send it to the adapter
            ArrayList<String> pageUrls = new ArrayList<String>();

            // clean the indicator container and fill with elements representing the number of pages
            mIndicatorContainer.removeAllViews();
            // One indicator is added per entry in array order, so child index j of the container
            // matches pager position j. onPageSelected relies on this.
            for (int j = 0; j < jsonPageArray.length(); j++) {
                // add the image url to the adapter list
                String imgUrl = jsonPageArray.optString(j);
                pageUrls.add(imgUrl);

                // add an indicator element and check if its the first
                ImageView indicator = new ImageView(this);
                // The pager starts at position 0, so the first indicator starts active. With an
                // empty array no indicator exists and currentIndicator stays null.
                if (j == 0) {
                    currentIndicator = indicator;
                    indicator.setImageBitmap(active);
                } else {
                    indicator.setImageBitmap(inactive);
                }

                mIndicatorContainer.addView(indicator);
            }

            // update the adapter
            mAdapter.setValues(pageUrls);

        } else {
            finish();
        }
    }

    /**
     * The shared indicator bitmaps are recycled here, so no indicator may draw them after this
     * point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clean the indicator bitmaps
        clean(active, inactive);
    }

    /**
     * Null entries are skipped, which covers an onCreate that finished before decoding the
     * bitmaps.
     */
    private void clean(Bitmap... bitmaps) {
        for (Bitmap b : bitmaps) {
            if (b != null) {
                b.recycle();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not used...
    }

    @Override
    public void onPageSelected(int position) {
        // update the selected indicator
        currentIndicator.setImageBitmap(inactive);
        // Looks up the new indicator by position, which depends on the one-child-per-page order
        // built in onCreate.
        currentIndicator = (ImageView) mIndicatorContainer.getChildAt(position);
        currentIndicator.setImageBitmap(active);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not used...
    }

}
