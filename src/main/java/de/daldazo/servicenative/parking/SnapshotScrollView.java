/*
 * Reports to an optional listener when a user scroll starts and ends, treating any fling that
 * follows as part of the same scroll. The first move event starts the scroll. Lifting the finger
 * ends it unless a fling has begun; in that case onScrollChanged ends it once the fling slows to
 * almost nothing, reaches the top or passes the measured height.
 */
package de.daldazo.servicenative.parking;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SnapshotScrollView extends ScrollView {

	private OnScrollTouchListener mListener;
	/**
	 * Keeps onScrollStart to one call per gesture even though many move events arrive.
	 */
	private boolean isRunning = false;
	private boolean mIsFling = false;

	public SnapshotScrollView(Context context) {
		super(context);
	}

	public SnapshotScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SnapshotScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollTouchListener(OnScrollTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super runs first, so if it starts a fling while handling this event, mIsFling is already
		// set when the lift is checked.
		boolean retVal = super.onTouchEvent(ev);
		if (mListener != null) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (!isRunning) {
					Log.e("", "start scroll");
					mListener.onScrollStart();
					isRunning = true;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (!mIsFling) {
					Log.e("", "end scroll");
					mListener.onScrollEnd();
					isRunning = false;
				}

			}
		}

		return retVal;
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		mIsFling = true;
		Log.e("", "start fling");
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIsFling) {
			// The fling counts as finished when a step is under 2 px, the offset reaches the
			// measured height, or the view is back at the top. For example, t=400 with oldt=399
			// ends it.
			if ((Math.abs(t-oldt) < 2) || (t >= getMeasuredHeight()) || (t == 0)) {
				Log.e("", "end fling");
				if (mListener != null) {
					mListener.onScrollEnd();
				}
				
				// Both flags are reset so the next drag reports a fresh start.
				mIsFling = false;
				isRunning = false;
			}
		}
	}

	public interface OnScrollTouchListener {
		public void onScrollStart();

		public void onScrollEnd();
	}

}
