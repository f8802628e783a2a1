package de.daldazo.servicenative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InformationWebViewActivityTest {

    @Test
    @Config(qualifiers = "fr")
    public void fallsBackToTheBasePageWithoutATitle() {
        Intent intent = new Intent().putExtra(InformationWebViewActivity.BASE_FILE_NAME, "uvv");
        InformationWebViewActivity activity = Robolectric.buildActivity(InformationWebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/uvv.html", shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(android.R.id.title);
        assertEquals(activity.getString(R.string.legal_terms_of_use), title.getText().toString());
    }
}
