/*
 * Supplies the pages of a ViewPager, each showing one phrase, the translation at the same index
 * and a fixed flag image. Callers replace both lists through setValues, which calls
 * notifyDataSetChanged. Because getItemPosition always answers POSITION_NONE, the pager then drops
 * every page and rebuilds them all from the new lists. The page count is the size of the shorter
 * list, so unmatched trailing entries are never shown.
 */
package de.daldazo.servicenative.translator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.servicenative.R;

import java.util.List;

public class TranslatorViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mPhrases;
    private List<String> mTranslations;
    private int mFlagResource;

    public TranslatorViewPagerAdapter(Context context, int flagResource) {
        mContext = context;
        mFlagResource = flagResource;
    }

    /**
     * The lists are stored by reference and must line up index by index, with phrase i belonging
     * to translation i.
     */
    public void setValues(List<String> phrases, List<String> translations) {
        mPhrases = phrases;
        mTranslations = translations;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list not set yet counts as empty, so the pager shows no pages before the first
        // setValues.
        int phrases = mPhrases != null ? mPhrases.size() : 0;
        int translations = mTranslations != null ? mTranslations.size() : 0;

        return Math.min(phrases, translations);
    }

    @Override
    public int getItemPosition(Object object) {
        // The pages are rebuilt when the values change, so the first page is not kept stale.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated View itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // A position beyond either list returns null and adds nothing to the container.
        if (position < mPhrases.size() && position < mTranslations.size()) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.translation_page_item, container, false);
            TextView phrase = (TextView) view.findViewById(R.id.phrase);
            TextView translation = (TextView) view.findViewById(R.id.translation);
            phrase.setText(mPhrases.get(position));
            translation.setText(mTranslations.get(position));

            ImageView countryFlag = (ImageView) view.findViewById(R.id.icon);
            countryFlag.setVisibility(View.VISIBLE);
            countryFlag.setImageResource(mFlagResource);

            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page View, so removing it undoes the addView in instantiateItem.
        container.removeView((View) object);
    }
}
