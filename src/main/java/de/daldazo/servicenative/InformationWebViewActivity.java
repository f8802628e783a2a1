/*
 * Shows a bundled HTML asset in a WebView, choosing a variant for the device language when one
 * exists. The asset base name, screen title and background resource come from intent extras; with
 * no title the terms-of-use string is used, and with no base name nothing is loaded.
 */
package de.daldazo.servicenative;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class InformationWebViewActivity extends BaseActivity {
    public final static String BACKGROUND_RESOURCE = "background";
    public final static String BASE_FILE_NAME = "baseFileName";
    public final static String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_web_view);

        final String title = getIntent().getStringExtra(TITLE);
        if (title == null) mActionBar.setTitle(R.string.legal_terms_of_use);
        else mActionBar.setTitle(title);

        final WebView v = (WebView) findViewById(R.id.webView);

        final View container =  findViewById(R.id.container);
        // Without the extra the resource is 0, which leaves the container with no background.
        final int background = getIntent().getIntExtra(BACKGROUND_RESOURCE, 0);
        container.setBackgroundResource(background);

        final String languageCode = Locale.getDefault().getLanguage();
        final String filename = getFileName(languageCode);
        if (filename != null)
            v.loadUrl("file:///android_asset/" + filename);

        // A transparent WebView lets the container background show through the page.
        v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Example: base name "terms" with language "de" returns "terms-de.html" if that name is in the
     * root asset list, otherwise "terms.html"; an IOException from listing the assets also falls
     * back to the plain name.
     */
    private String getFileName(final String languageCode) {
        final String baseFileName = getIntent().getStringExtra(BASE_FILE_NAME);
        if (baseFileName == null) return null;

        try {
            final String[] assets = getAssets().list("");
            // binarySearch below needs the sorted list.
            Arrays.sort(assets);

            final String filename = String.format(
                    baseFileName + "-%s.html",
                    languageCode);

            if (Arrays.binarySearch(assets, filename) >= 0) return filename;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return baseFileName + ".html";
    }
}
