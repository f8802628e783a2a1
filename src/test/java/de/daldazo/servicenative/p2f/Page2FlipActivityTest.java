package de.daldazo.servicenative.p2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import de.daldazo.servicenative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private static Page2FlipActivity open() {
        Intent intent = new Intent().putExtra(Page2FlipActivity.EXTRA_KEY_URL, "http://localhost/magazine/index.html");
        return Robolectric.buildActivity(Page2FlipActivity.class, intent).setup().get();
    }

    @Test
    public void aLinkNoAppOpensKeepsTheMagazineOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Page2FlipActivity activity = open();
        WebView webView = (WebView) activity.findViewById(R.id.webView);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "whatsapp://send?text=Magazine"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVideoClosedByThePageBringsThePageBack() {
        Page2FlipActivity activity = open();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        FrameLayout fullscreen = new FrameLayout(activity);
        VideoView video = new VideoView(activity);
        video.setFocusableInTouchMode(true);
        fullscreen.addView(video);
        video.requestFocus();
        chrome.onShowCustomView(fullscreen, () -> { });
        assertNull(activity.findViewById(R.id.webView));

        chrome.onHideCustomView();
        assertNotNull(activity.findViewById(R.id.webView));
    }
}
