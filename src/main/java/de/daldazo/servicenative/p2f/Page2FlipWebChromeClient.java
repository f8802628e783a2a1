/*
 * Plays a page's video full screen. When the WebView offers a FrameLayout custom view whose
 * focused child is a VideoView, it swaps the activity's content to that container and starts
 * playback. Hiding the view, finishing playback or a playback error restores the saved content
 * view and notifies the WebView through the stored callback. The fields carry this state from show
 * to hide.
 */
package de.daldazo.servicenative.p2f;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import de.daldazo.servicenative.R;

public class Page2FlipWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener {

	private CustomViewCallback mCustomViewCallback;
	private FrameLayout mCustomViewContainer;
	private VideoView mCustomVideoView;
	private View mContentView;
	private final Activity mActivity;
	
	public Page2FlipWebChromeClient(Activity activity) {
		mActivity = activity;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Other views, or a FrameLayout whose focused child is not a VideoView, are ignored and
		// the callback is not invoked.
		if (view instanceof FrameLayout){
			mCustomViewContainer = (FrameLayout) view;
			mCustomViewCallback = callback;
			// The content view is looked up before the container replaces it, so it can be
			// restored on hide.
			mContentView = mActivity.findViewById(R.id.RelativeLayout1);
			if(mCustomViewContainer.getFocusedChild() instanceof VideoView){
				mCustomVideoView = (VideoView) mCustomViewContainer.getFocusedChild();
				mContentView.setVisibility(View.GONE);
				mCustomViewContainer.setVisibility(View.VISIBLE);
				mActivity.setContentView(mCustomViewContainer);
				mCustomVideoView.setOnCompletionListener(this);
				mCustomVideoView.setOnErrorListener(this);
				mCustomVideoView.start();
			}
		}
	}

	@Override
	public void onHideCustomView() {
		// A null mCustomVideoView means no video is active, which makes repeat calls, such as one
		// from onCompletion followed by one from onDestroy, do nothing.
		if (mCustomVideoView != null){
			mCustomVideoView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomVideoView);
			mCustomVideoView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
			mActivity.setContentView(mContentView);
		}
	}
	
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mCustomViewContainer.setVisibility(View.GONE);
		onHideCustomView();
		mActivity.setContentView(mContentView);
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onHideCustomView();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	
}
