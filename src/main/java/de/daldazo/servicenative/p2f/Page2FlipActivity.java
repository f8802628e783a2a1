/*
 * Shows a web page whose URL comes from the starting intent in a WebView, with the title and
 * navbar icon set from other extras and a loading dialog that closes once the first picture of a
 * finished page is drawn. MyWebViewClient passes its callbacks to the activity's private helpers.
 * Links with schemes other than http and https go to other apps. When the allow-extern extra is
 * set, resources that another app can open are also handed off, unless they match the asset,
 * app-data or fixed host strings. Full-screen video is managed by Page2FlipWebChromeClient. The
 * Back key walks the WebView history first.
 */
package de.daldazo.servicenative.p2f;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.Utils;

public class Page2FlipActivity extends BaseActivity {

	public static final String EXTRA_KEY_HEADER_TEXT = "header_text";
	public static final String EXTRA_KEY_BRAND = "brand"; // optional parameter, default "V"
	public static final String EXTRA_KEY_URL = "url";
	/**
	 * When true, _onLoadResource may pass resources to other apps; a missing extra counts as
	 * false.
	 */
	public static final String KEY_ALLOW_EXTERN = "page2flip.ALLOW_EXTERN";
	
	private boolean mAllowExtern;
	private WebView mWebView;
	private ProgressDialog mDialog;
	private Page2FlipWebChromeClient mChrome;
	/**
	 * Counts reloads triggered by empty pictures; a non-empty picture resets it to zero.
	 */
	private int mCounter = 0;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2f);

		Intent intent = getIntent();
		String headerText = intent.getStringExtra(EXTRA_KEY_HEADER_TEXT);
		// A missing or empty header leaves the action bar title unchanged.
		if (headerText != null && !headerText.equals("")) {
			mActionBar.setTitle(headerText);
		}
		
		String brand = intent.getStringExtra(EXTRA_KEY_BRAND);
		// A missing or empty brand falls back to "V", so the first branch picks the icon; a brand
		// containing both letters also takes the first branch, and one with neither leaves the
		// icon unchanged.
		if (TextUtils.isEmpty(brand))
			brand = "V"; // default value for brand
		if (brand.contains("V")) {
			mActionBar.setNavbarIconResource(R.drawable.vw_icon_navbar);
		} else if (brand.contains("C")) {
			mActionBar.setNavbarIconResource(R.drawable.vwn_icon_navbar);
		}

		mAllowExtern = intent.getBooleanExtra(KEY_ALLOW_EXTERN, false);
		
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		// Kept in a field so onDestroy can close any full-screen video still shown.
		mChrome = new Page2FlipWebChromeClient(this);
		mWebView.setWebChromeClient(mChrome);
		// Passing true also clears disk cache files, so the page is fetched fresh rather than from
		// an earlier visit.
		mWebView.clearCache(true);
		
		String url = intent.getStringExtra(EXTRA_KEY_URL);
		Log.d("Page2FlipActivity", "Load: " + url);
		mWebView.loadUrl(url);
		
		// Closed by the picture listener set in _onPageFinished, or on that method's exception
		// path.
		mDialog = ProgressDialog.show(this, null, getString(R.string.common_dialog_loading_message), true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChrome != null) {
			mChrome.onHideCustomView();
		}
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onLoadResource(WebView view, String url){
			// When the activity has handed the resource to another app, the default handling is
			// skipped.
			if (!_onLoadResource(view, url)){
				super.onLoadResource(view, url);
			};
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			_onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			_onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			
			// Only http and https stay in the WebView; any other scheme, such as mailto: or tel:,
			// is sent as a VIEW intent and reported as handled even when no app opens it, so the
			// WebView never tries to load it.
			if (!(url.startsWith("http:") || url.startsWith("https:"))) {
				// href intents
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					Page2FlipActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app on the device opens this link
				}
				handled = true;
			}
			
			return handled;
		}
	}
	
	private void _onPageFinished(WebView view, String url) {
		try {
			// The listener removes itself after its first callback, so it runs once per finished
			// page, and the dialog closes on that first picture either way. Example: mCounter 0
			// and an empty picture gives a reload and mCounter 1; the reloaded page installs a new
			// listener. Once five reloads have happened in a row, further empty pictures no longer
			// trigger a reload.
			view.setPictureListener(new WebView.PictureListener() {
				@Override
				public void onNewPicture(WebView view, Picture pic) {
					// reload up to 5 times while the rendered picture is empty
					if (mCounter < 5) {
						if (pic == null || (pic.getHeight() == 0) || (pic.getWidth() == 0)) {
							mWebView.reload();
							mCounter++;
						} else {
							mCounter = 0;
						}
					}

					view.setPictureListener(null);
					if (mDialog != null) {
						mDialog.cancel();
						mDialog = null;
					}
				}
			});
		} catch (Exception e) {
			Log.e("Page2FlipActivity", "onPageFinished Exception", e);
			
			// Closes the dialog if the listener could not be registered, so it does not stay on
			// screen.
			if (mDialog != null) {
				mDialog.cancel();
				mDialog = null;
			}
		}
	}
	
	private void _onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// disallow WebView to continue loading ressources
		mWebView.loadData("", "text/plain", "UTF-8");
		
		Toast.makeText(this, description, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns true only when it started another app. Example: with mAllowExtern true, a URL
	 * containing none of the three strings that an installed app resolves stops the WebView and
	 * opens that app; if the flag is false, or the URL contains one of those strings, it returns
	 * false.
	 */
	public boolean _onLoadResource(WebView view, String url) {
		if (mAllowExtern) {
			if (!(url.contains("vw-serviceapp.com")) && 
					!(url.contains("android_asset")) && 
					!(url.contains("data/data"))) {
				// Check if an external app can handle the resource
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (Utils.isIntentResolvable(this, intent)) {
					// stop WebView from loading any url, before we leave
					mWebView.stopLoading();

					startActivity(intent);
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the base class
        // handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
        	mWebView.goBack();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
