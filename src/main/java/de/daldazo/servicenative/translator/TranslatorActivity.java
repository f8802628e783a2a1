/*
 * Lists the non-empty phrases for the device locale under sticky letter headers and narrows them
 * by a typed filter. Each keystroke restarts loader 0 with the filter text in a bundle.
 * onCreateLoader turns that text into a case-insensitive LIKE clause, and onLoadFinished swaps the
 * result into the adapter, which bolds the matched part of each row. The progress dialog stays up
 * until a load returns rows or a filter is active. An unfiltered empty load instead shows a toast
 * and registers a one-shot content observer. Tapping a row hands the phrase and the whole current
 * list to TranslatorLanguagesActivity.
 */
package de.daldazo.servicenative.translator;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.PhrasesContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.util.ArrayList;
import java.util.Locale;

import net.cynelin.widgets.indexablelistview.IndexableStickyListView;

/**
 * Displays a list of all phrases in the current locale.
 */
public class TranslatorActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra keys shared by the translator screens. TranslatorLanguagesActivity reads these
     * constants back and forwards them, and the symbol and translation keys are only filled when
     * it launches the pager.
     */
    public static final String EXTRA_KEY_ID                 = "id";
    public static final String EXTRA_KEY_LANGUAGE_SYMBOL    = "language_symbol";
    public static final String EXTRA_KEY_CODE_LANGUAGE      = "language_code";
    public static final String EXTRA_KEY_TRANSLATION        = "translation";
    public static final String EXTRA_KEY_PHRASE             = "phrase";
    public static final String EXTRA_KEY_POSITION           = "position";
    public static final String EXTRA_KEY_ALL_PHRASES        = "phrases";
    public static final String EXTRA_KEY_ALL_PHRASE_IDS     = "phrase_ids";

    /**
     * Shown in onCreate and dismissed by the first load that has rows or runs under a filter.
     * Cancelling it finishes the activity.
     */
    private ProgressDialog mDialog;
    private EditText mFilterText;
    private SectionedStickyAdapter mAdapter;
    private IndexableStickyListView mListView;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * onChange callbacks are posted there.
     */
    private PhrasesObserver mContentObserver = new PhrasesObserver(new Handler());
    /**
     * Guards the toast and the observer registration so they happen once per empty state. It is
     * cleared by the observer's own onChange and by onDestroy.
     */
    private boolean mObserverRegistered = false;

    /**
     * Bundle key that carries the filter text from onTextChanged into onCreateLoader.
     */
    private static final String KEY_FILTER = "translator.FILTER";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.translator);

        mActionBar.setTitle(R.string.translator_title);

        // Indeterminate and cancelable; if the user backs out while the list is still empty, the
        // whole screen closes.
        mDialog = ProgressDialog.show(this, null, getString(R.string.common_dialog_loading_message), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                TranslatorActivity.this.finish();
            }
        });

        mFilterText = (EditText) this.findViewById(R.id.filterText);
        TypefaceUtils.setBook(mFilterText);
        // Every text change reaches onTextChanged below, which reloads the list, and bindView also
        // reads the current text to highlight matches.
        mFilterText.addTextChangedListener(this);

        // Anonymous subclass that supplies the row binding and names the column that drives the
        // section headers.
        mAdapter = new SectionedStickyAdapter(this) {

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                View icon = view.findViewById(R.id.icon);
                // Phrase rows have no flag; the same row layout shows the icon in the languages
                // list.
                icon.setVisibility(View.GONE);

                // Collect the necessary data.
                int index = cursor.getColumnIndex("value");
                String value = cursor.getString(index);
                String filter = mFilterText.getText().toString();
                // Position of the filter inside the value, compared in lower case. With an empty
                // filter, indexOf returns 0, which is why the filter length is also checked below.
                int substringStart = value.toLowerCase(Locale.getDefault()).indexOf(filter.toLowerCase(Locale.getDefault()));

                // If the phrase contains the search String, highlight the substring in bold.
                CharSequence newText = null;
                // Example: the value "Good morning" with the filter "MOR" gives substringStart 5,
                // so before is "Good ", substring is "mor" and after is "ning". That yields "Good
                // <b>mor</b>ning", keeping the value's own casing in the bold part.
                if (filter.length() > 0 && substringStart > -1) {
                    String before = value.substring(0, substringStart);
                    String substring = value.substring(substringStart, substringStart + filter.length());
                    String after = value.substring(substringStart + filter.length(), value.length());
                    String highlighted = String.format("%s<b>%s</b>%s", before, substring, after);
                    newText = Html.fromHtml(highlighted);
                }
                else {
                    newText = value;
                }

                TextView textView = (TextView) view.findViewById(R.id.text);
                TypefaceUtils.setBook(textView);
                textView.setText(newText);
            }

            @Override
            protected String getSortColumn() {
                // The parser fills sort_char: it is blank for the questions section and comes from
                // the Pinyin lookup for zh, so these rows get their own headers.
                return "sort_char";
            }
        };

        mListView = (IndexableStickyListView) this.findViewById(R.id.listView);
        mListView.setTypeface(TypefaceUtils.getTypeface("VWHeadlineOT-Book.ttf", this));
        // Fast scrolling is enabled only when the alphabet resource is non-empty. The adapter
        // builds its sections from that same string split at "-".
        mListView.setFastScrollEnabled(this.getString(R.string.translator_alphabet).length() > 0);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        // Any change of scroll state hides the soft keyboard opened by the filter field.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

            // Hide the soft keyboard when scrolling.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFilterText.getWindowToken(), 0);
            }
        });

        // The first load has null args, so onCreateLoader adds no filter clause.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog in case the activity is destroyed while it is still loading.
        mDialog.dismiss();
        getContentResolver().unregisterContentObserver(mContentObserver);
        mObserverRegistered = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Gather the various pieces of information of the phrase.
        Cursor c = mAdapter.getCursor();
        // The tapped row's values are read before the loop below, because the loop moves the
        // cursor.
        c.moveToPosition(position);

        int colPhraseId = c.getColumnIndex("phrase_id");
        int colPhrase   = c.getColumnIndex("value");
        int colCode     = c.getColumnIndex("code");

        String phraseId     = c.getString(colPhraseId);
        String phrase       = c.getString(colPhrase);
        String languageCode = c.getString(colCode);

        ArrayList<String> phrases = new ArrayList<String>();
        ArrayList<String> phraseIds = new ArrayList<String>();

        // Copies every row of the current, possibly filtered, cursor in display order, so the
        // later screens can page through the same list.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            phrases.add(c.getString(colPhrase));
            phraseIds.add(c.getString(colPhraseId));
        }

        Intent intent = new Intent(this, TranslatorLanguagesActivity.class);
        intent.putExtra(EXTRA_KEY_ID, phraseId);
        intent.putExtra(EXTRA_KEY_CODE_LANGUAGE, languageCode);
        intent.putExtra(EXTRA_KEY_POSITION, position);
        intent.putExtra(EXTRA_KEY_PHRASE, phrase);
        intent.putStringArrayListExtra(EXTRA_KEY_ALL_PHRASES, phrases);
        intent.putStringArrayListExtra(EXTRA_KEY_ALL_PHRASE_IDS, phraseIds);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Prepare the URI.
        String languageCode = Locale.getDefault().toString();
        // The locale string goes into the path, for example "phrases/de_DE" for a German device
        // locale. The provider decides which rows match it.
        Uri uri = Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "phrases/" + languageCode);

        // Always sort by sort char.
        String sortOrder = "sort_char COLLATE LOCALIZED, " +
                           "value COLLATE LOCALIZED ";

        // If a search String has been entered...
        String selectionArgs[] = null;
        // Empty translations are never listed.
        String sqlQueryString = "value IS NOT ''";
        if (args != null) {
            String filter = args.getString(KEY_FILTER);
            // Args are only non-null when they come from onTextChanged. An empty filter adds no
            // clause, so clearing the field shows the full list again.
            if (!"".equals(filter)) {
                // The doubled %% gives literal percent signs, so "tea" becomes "%tea%". The
                // pattern is bound as a selection argument, and UPPER on both sides makes the
                // match case-insensitive.
                filter = String.format("%%%s%%", filter);
                sqlQueryString += " AND UPPER(value) like UPPER(?)";
                selectionArgs  = new String[] { filter };
            }
        }

        // Create and return the CursorLoader.
        return new CursorLoader(this, uri, null, sqlQueryString, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Update the cursor.
        mAdapter.changeCursor(data);

        // If there is no data...
        if (data.getCount() == 0 && mFilterText.getText().length() == 0) {

            // Register to listen for notifications.
            if (!mObserverRegistered) {
                // Toast and registration happen once until the observer fires or the activity is
                // destroyed. Meanwhile the dialog stays visible.
                Toast.makeText(getApplicationContext(), getString(R.string.common_dialog_no_connection_message), Toast.LENGTH_LONG).show();
                getContentResolver().registerContentObserver(PhrasesContentProvider.CONTENT_URI, true, mContentObserver);
                mObserverRegistered = true;
            }

        } else {

            // Reached when there are rows or a filter is active.
            mDialog.dismiss();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor when the loader is reset.
        mAdapter.changeCursor(null);
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Just restart the Loader with an updated String.
        Bundle b = new Bundle();
        b.putString(KEY_FILTER, s.toString());
        // restartLoader drops the running load and builds a new one through onCreateLoader with
        // this bundle, so only the latest text decides the list.
        this.getLoaderManager().restartLoader(0, b, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start Flurry's session.
        FlurryHelper.logEvent(this, R.string.flurry_translator);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop Flurry's session.
        FlurryHelper.stopEventLog(this, R.string.flurry_translator);
    }

    /**
     * One-shot observer. On the first change under CONTENT_URI, including descendants, it
     * unregisters itself and clears the flag, so a later empty unfiltered load can toast and
     * register again. It does not reload the list itself.
     */
    private class PhrasesObserver extends ContentObserver {

        public PhrasesObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getContentResolver().unregisterContentObserver(this);
            mObserverRegistered = false;
        }
    }
}
