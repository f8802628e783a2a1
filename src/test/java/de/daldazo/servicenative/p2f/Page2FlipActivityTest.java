package de.daldazo.servicenative.p2f;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import de.daldazo.servicenative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Page2FlipActivityTest {

    @Test
    public void loadsTheUrlAndHandsOtherLinksToTheirApps() {
        Intent intent = new Intent()
                .putExtra(Page2FlipActivity.EXTRA_KEY_HEADER_TEXT, "Magazine")
                .putExtra(Page2FlipActivity.EXTRA_KEY_URL, "http://localhost/magazine/index.html");
        Page2FlipActivity activity = Robolectric.buildActivity(Page2FlipActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://localhost/magazine/index.html", shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(android.R.id.title);
        assertEquals("Magazine", title.getText().toString());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:service@localhost");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:service@localhost", mail.getDataString());
    }
}
