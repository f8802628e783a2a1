package de.daldazo.servicenative.translator;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.PhrasesContentProvider;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one phrase and its translation per page. It starts with only the tapped phrase from the
 * intent, then swaps in every phrase of the language once the loader delivers.
 */
public class TranslatorViewPagerActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private ViewPager mViewpager;
    private TranslatorViewPagerAdapter mAdapter;
    // all phrases which should displayed in the viewpager
    private List<String> mPhrases;
    // all translations which should be displayed in the viewpager
    private List<String> mTranslations;
    // the position of the phrase and translation which is currently set
    private int mPosition;

    private ArrayList<String> mAllPhrases;
    private ArrayList<String> mAllPhraseIds;
    private int mAllPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.translator_view_pager);

        mActionBar.setTitle(R.string.translator_title);

        mViewpager = (ViewPager) findViewById(R.id.viewPager);
        // Without the extra this is 0, and the adapter passes it to every page's flag icon as is.
        int flagResource = getIntent().getIntExtra(TranslatorActivity.EXTRA_KEY_LANGUAGE_SYMBOL, 0);
        mAdapter = new TranslatorViewPagerAdapter(this, flagResource);
        mViewpager.setAdapter(mAdapter);

        // save all loaded phrases, translations which should be set in the
        // viewpager
        mAllPhrases = getIntent().getStringArrayListExtra(TranslatorActivity.EXTRA_KEY_ALL_PHRASES);
        mAllPhraseIds = getIntent().getStringArrayListExtra(TranslatorActivity.EXTRA_KEY_ALL_PHRASE_IDS);
        // this is the position of the tapped phrase which is currently select
        mAllPosition = getIntent().getIntExtra(TranslatorActivity.EXTRA_KEY_POSITION, 0);

        // represents the current selected phrase and translation
        mPhrases = new ArrayList<String>();
        // Until the loader finishes, the pager holds this one entry, so the tapped phrase is
        // visible at once.
        mPhrases.add(getIntent().getStringExtra(TranslatorActivity.EXTRA_KEY_PHRASE));

        mTranslations = new ArrayList<String>();
        mTranslations.add(getIntent().getStringExtra(TranslatorActivity.EXTRA_KEY_TRANSLATION));

        // Index 0 because the list holds only the tapped entry at this point.
        mPosition = 0;

        // initialize the loader for all phrases which are related to the selected language
        getLoaderManager().initLoader(0, null, this);

        // update the content which applies the phrases and translations to the
        // view-pager and then select the phrase which was tapped
        updateContent();
    }

    /**
     * Sets all phrases and translations in the view-pager adapter.
     */
    private void updateContent() {

        if (mPhrases != null && mTranslations != null) {
            mAdapter.setValues(mPhrases, mTranslations);

            // Jumps without animation, so rebuilding the pages does not visibly scroll from page
            // 0.
            mViewpager.setCurrentItem(mPosition, false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String languageCode = getIntent().getStringExtra(TranslatorActivity.EXTRA_KEY_CODE_LANGUAGE);
        Uri requestUri = Uri.withAppendedPath(
                PhrasesContentProvider.CONTENT_URI, "phrases/" + languageCode);
        return new CursorLoader(this, requestUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        // The cursor must provide "phrase_id" and "value" columns; rows are matched to
        // mAllPhraseIds by id, not by cursor order.
        int columnPhraseId = c.getColumnIndex("phrase_id");
        int columnPhrase = c.getColumnIndex("value");

        // fill all databases rows into the array; the length and order of the
        // array corresponds to the phrase ids, which all translations should
        // display
        String[] publicPhrasesArray = new String[mAllPhraseIds.size()];

        // loop through the list with all loaded phrases from the loader, fill
        // the extracted phrases by their given id and value into the public
        // phrases array with all phrases which has been loaded
        for (int i = 0; i < c.getCount(); i++) {
            // move current item position to the current iteration
            c.moveToPosition(i);
            String phraseId = c.getString(columnPhraseId);
            String phrase = c.getString(columnPhrase);

            // Rows whose id is not in mAllPhraseIds are skipped. If the cursor repeats an id, the
            // later row wins.
            int position = getPhrasePosition(phraseId);
            // if phrase id has been found, add phrase item to the list
            if (position > -1) {
                publicPhrasesArray[position] = phrase;
            }
        }

        // clean content from empty fields
        List<String> cleanPhrases = new ArrayList<String>(mAllPhrases);
        // Slots no row filled are still null here and are removed by the loop below. This relies
        // on mAllPhrases and mAllPhraseIds having the same length and order.
        List<String> cleanTranslations = new ArrayList<String>(
                Arrays.asList((publicPhrasesArray)));
        int cleanPosition = mAllPosition;
        // Walks backwards so that removing index i does not shift the indices still to be checked.
        for (int i = cleanPhrases.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(cleanTranslations.get(i))) {
                cleanPhrases.remove(i);
                cleanTranslations.remove(i);

                // Each removed entry before the tapped one moves it one left. Example: tapped at 5
                // with entries 1 and 3 removed gives 3. If the tapped entry itself is removed, the
                // index stays and points at the entry that followed it.
                if (i < mAllPosition) {
                    cleanPosition -= 1;
                }
            }
        }
        mPhrases = cleanPhrases;
        mTranslations = cleanTranslations;
        mPosition = cleanPosition;

        updateContent();
    }

    /**
     * Get the position at which the phrase id will appear in the phrase list.
     * 
     * @param phraseId
     * @return the position of the given phrase id or -1 of if phrase id hasnt
     *         been found.
     */
    private int getPhrasePosition(String phraseId) {
        // find the position of the phrase id
        int position = -1;
        for (int i = 0; i < mAllPhraseIds.size(); i++) {
            // A null id never matches, and the first equal id wins.
            if (phraseId != null && phraseId.equals(mAllPhraseIds.get(i))) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts a timed event that onStop ends with the same string id.
        FlurryHelper.logEvent(this, R.string.flurry_translator);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryHelper.stopEventLog(this, R.string.flurry_translator);
    }
}
