/*
 * For one phrase, lists the other languages, each with a flag and with its name as written in the
 * phrase's language. The phrase id, language code, phrase text, position and full phrase lists
 * arrive as intent extras from TranslatorActivity. The loader queries the translations path for
 * that phrase id. Tapping a row forwards the chosen translation, its code and its flag resource id
 * to TranslatorViewPagerActivity, together with the carried lists. The progress dialog and the
 * one-shot content observer work as on the phrase list: the dialog closes on a non-empty load, and
 * an empty load shows a toast once and registers the observer.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.PhrasesContentProvider;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists all languages and their translations of a given phrase.
 */
public class TranslatorLanguagesActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private ListView mListView;
    private ResourceCursorAdapter mAdapter;
    /**
     * The Handler binds to the constructing thread's looper, which receives onChange calls.
     */
    private PhrasesObserver mContentObserver = new PhrasesObserver(new Handler());
    /**
     * Ensures the toast and the registration happen once until the observer fires or onDestroy
     * runs.
     */
    private boolean mObserverRegistered = false;

    private ProgressDialog mDialog;
    /**
     * Received from TranslatorActivity and passed on unchanged to the pager activity; this screen
     * does not read them itself.
     */
    private ArrayList<Integer> mAllPhraseIds;
    private ArrayList<String> mAllPhrases;

    private String mPhrase;
    /**
     * Position of the phrase in the previous list; it is -1 when the extra is absent and is only
     * forwarded.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.translator_languages);

        mActionBar.setTitle(R.string.translator_title);

        // Get the phrase that is to be translated.
        mPosition = this.getIntent().getIntExtra(TranslatorActivity.EXTRA_KEY_POSITION, -1);
        mPhrase = this.getIntent().getStringExtra(TranslatorActivity.EXTRA_KEY_PHRASE);

        // Get the list of all important cursor values from the intent.
        mAllPhrases = this.getIntent().getStringArrayListExtra(TranslatorActivity.EXTRA_KEY_ALL_PHRASES);
        mAllPhraseIds = this.getIntent().getIntegerArrayListExtra(TranslatorActivity.EXTRA_KEY_ALL_PHRASE_IDS);

        // Show loading dialog.
        mDialog = ProgressDialog.show(this, null, getString(R.string.common_dialog_loading_message), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TranslatorLanguagesActivity.this.finish();
            }
        });

        // Show the phrase as the title.
        TextView phraseText = (TextView) findViewById(R.id.phrase);
        phraseText.setText(mPhrase);
        TypefaceUtils.setSemibold(phraseText);

        // Create the adapter.
        mAdapter = new ResourceCursorAdapter(this, R.layout.single_line_list_item, null, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Collect data.
                int index = cursor.getColumnIndex("language_string");
                int codeIndex = cursor.getColumnIndex("code");
                String language = cursor.getString(index);
                // Android resource names allow no hyphens and no capitals, so a code like "pt-BR"
                // becomes "pt_br" and the lookup below asks for the drawable "flag_pt_br".
                String code = cursor.getString(codeIndex).replace("-", "_").toLowerCase(Locale.US);

                // Show flag.
                ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                imageView.setVisibility(View.VISIBLE);
                // getIdentifier returns 0 when no drawable of that name exists.
                int flagResource = context.getResources().getIdentifier("flag_" + code, "drawable", context.getPackageName());
                imageView.setImageResource(flagResource);

                // Show language.
                TextView title = (TextView) view.findViewById(R.id.text);
                TypefaceUtils.setBook(title);
                title.setText(language);
            }
        };

        // Create the ListView.
        mListView = (ListView) this.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not an empty load registered the observer, and the flag is reset with
        // it.
        getContentResolver().unregisterContentObserver(mContentObserver);
        mObserverRegistered = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Get the language and the code of the current item.
        Cursor c = mAdapter.getCursor();
        // The cursor rows match the list positions, so the tapped row's translation and code are
        // read here.
        c.moveToPosition(position);

        String translation = c.getString(c.getColumnIndex("value"));
        String code = c.getString(c.getColumnIndex("code"));

        // Builds the flag name the same way as bindView. It sends the numeric resource id as an
        // extra so the pager can show the flag without repeating the lookup.
        int symbol = getResources().getIdentifier(
                "flag_" + code.replace("-", "_").toLowerCase(Locale.US), "drawable", getPackageName());

        // Build the intent.
        Intent intent = new Intent(this, TranslatorViewPagerActivity.class);
        intent.putExtra(TranslatorActivity.EXTRA_KEY_POSITION, mPosition);
        intent.putExtra(TranslatorActivity.EXTRA_KEY_PHRASE, mPhrase);
        intent.putExtra(TranslatorActivity.EXTRA_KEY_CODE_LANGUAGE, code);
        intent.putExtra(TranslatorActivity.EXTRA_KEY_TRANSLATION, translation);
        intent.putExtra(TranslatorActivity.EXTRA_KEY_LANGUAGE_SYMBOL, symbol);
        intent.putStringArrayListExtra(TranslatorActivity.EXTRA_KEY_ALL_PHRASES, mAllPhrases);
        intent.putIntegerArrayListExtra(TranslatorActivity.EXTRA_KEY_ALL_PHRASE_IDS, mAllPhraseIds);

        // Launch.
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Prepare the URI.
        String code = getIntent().getStringExtra(TranslatorActivity.EXTRA_KEY_CODE_LANGUAGE);
        // The id is the phrase_id column of the tapped phrase, built by the parser as section and
        // key, such as "greetings_hello", and shared by every language.
        String phraseId = getIntent().getStringExtra(TranslatorActivity.EXTRA_KEY_ID);
        Uri uri = Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "translations/" + phraseId);

        // Prepare query.
        String sortOrder = "language_string COLLATE LOCALIZED ";
        // The selection keeps rows whose code is not the phrase's own language and whose
        // translated_to_code is that language. The first condition removes the source language
        // itself, and the second picks language names written in the source language.
        String sqlQueryString = "code != ? AND " +
                                "translated_to_code = ?";
        String selectionArgs[] = { code, code };

        // Create and return the CursorLoader.
        return new CursorLoader(this, uri, null, sqlQueryString, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
        // With no rows the dialog stays up, and only the first empty load shows the toast and
        // registers the observer.
        if (data.getCount() == 0) {
            if (!mObserverRegistered) {
                Toast.makeText(getApplicationContext(), getString(R.string.common_dialog_no_connection_message), Toast.LENGTH_LONG).show();
                getContentResolver().registerContentObserver(PhrasesContentProvider.CONTENT_URI, true, mContentObserver);
                mObserverRegistered = true;
            }
        }
        else {
            // Rows are available, so the dialog can close.
            mDialog.dismiss();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor.
        mAdapter.changeCursor(null);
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
     * Gets called when the phrase/language db content changes.
     */
    private class PhrasesObserver extends ContentObserver {

        /**
         * The handler decides on which thread onChange runs.
         */
        public PhrasesObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Fires once: after the first change it unregisters and clears the flag, so a later
            // empty load can register again.
            getContentResolver().unregisterContentObserver(this);
            mObserverRegistered = false;
        }
    }
}
