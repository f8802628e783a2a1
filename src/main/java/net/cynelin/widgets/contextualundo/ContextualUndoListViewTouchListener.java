package net.cynelin.widgets.contextualundo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Swipe to remove: a row dragged sideways far or fast enough slides out and the adapter is
 * told with {@link ContextualUndoAdapterInterface#onViewSwiped}. A vertical drag tells it the
 * list scrolls, a tap that the row was clicked. Headers and footers are left alone.
 */
public class ContextualUndoListViewTouchListener implements View.OnTouchListener {
  private final ViewGroup mParent;
  private final ContextualUndoAdapterInterface mCallback;
  private final int mSlop;
  private final int mMinFlingVelocity;
  private final int mMaxFlingVelocity;
  private final long mAnimationTime;
  private final Rect mRect = new Rect();
  private VelocityTracker mVelocityTracker;
  private View mDownView;
  private View mSwipeView;
  private int mDownPosition;
  private float mDownX;
  private float mDownY;
  private boolean mSwiping;
  private boolean mScrolled;

  public ContextualUndoListViewTouchListener(ListView listView, ContextualUndoAdapterInterface adapter) {
    this((ViewGroup) listView, adapter);
  }

  ContextualUndoListViewTouchListener(ViewGroup parent, ContextualUndoAdapterInterface callback) {
    mParent = parent;
    mCallback = callback;
    ViewConfiguration vc = ViewConfiguration.get(parent.getContext());
    mSlop = vc.getScaledTouchSlop();
    mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    mAnimationTime = parent.getResources().getInteger(android.R.integer.config_shortAnimTime);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        onDown(event);
        return false;
      case MotionEvent.ACTION_MOVE:
        return onMove(event);
      case MotionEvent.ACTION_UP:
        return onUp(event);
      case MotionEvent.ACTION_CANCEL:
        if (mSwiping) {
          slideBack();
        } else if (mDownView != null && !mScrolled) {
          // the parent took the gesture over: it scrolls
          mCallback.onListScrolled();
        }
        reset();
        return false;
      default:
        return false;
    }
  }

  private void onDown(MotionEvent event) {
    reset();
    int x = (int) event.getX();
    int y = (int) event.getY();
    for (int i = 0; i < mParent.getChildCount(); i++) {
      View child = mParent.getChildAt(i);
      child.getHitRect(mRect);
      if (mRect.contains(x, y)) {
        mDownPosition = getPosition(child);
        if (mDownPosition >= 0) {
          mDownView = child;
          mSwipeView = findUndoView(child);
        }
        break;
      }
    }
    if (mDownView != null) {
      mDownX = event.getX();
      mDownY = event.getY();
      mVelocityTracker = VelocityTracker.obtain();
      mVelocityTracker.addMovement(event);
    }
  }

  private boolean onMove(MotionEvent event) {
    if (mDownView == null || mScrolled) {
      return false;
    }
    mVelocityTracker.addMovement(event);
    float deltaX = event.getX() - mDownX;
    float deltaY = event.getY() - mDownY;
    if (!mSwiping) {
      if (mSwipeView != null && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
        mSwiping = true;
        mParent.requestDisallowInterceptTouchEvent(true);
        cancelListTouch(event);
      } else if (Math.abs(deltaY) > mSlop) {
        mScrolled = true;
        mCallback.onListScrolled();
        return false;
      }
    }
    if (mSwiping) {
      mSwipeView.setTranslationX(deltaX);
      mSwipeView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mSwipeView.getWidth())));
      return true;
    }
    return false;
  }

  private boolean onUp(MotionEvent event) {
    if (mDownView == null) {
      return false;
    }
    boolean consumed = false;
    if (mSwiping) {
      mVelocityTracker.addMovement(event);
      mVelocityTracker.computeCurrentVelocity(1000);
      float deltaX = event.getX() - mDownX;
      float velocityX = mVelocityTracker.getXVelocity();
      boolean fling = Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityX) <= mMaxFlingVelocity
        && Math.abs(velocityX) > Math.abs(mVelocityTracker.getYVelocity()) && velocityX * deltaX > 0;
      if (Math.abs(deltaX) > mSwipeView.getWidth() / 2 || fling) {
        slideOut(deltaX > 0);
      } else {
        slideBack();
      }
      consumed = true;
    } else if (!mScrolled) {
      cancelListTouch(event);
      mCallback.onViewClicked(mSwipeView != null ? mSwipeView : mDownView, mDownPosition);
      consumed = true;
    }
    reset();
    return consumed;
  }

  /**
   * Ends the list's own handling of the gesture (pressed row, pending click).
   */
  private void cancelListTouch(MotionEvent event) {
    if (mParent instanceof ListView) {
      MotionEvent cancelEvent = MotionEvent.obtain(event);
      cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
      mParent.onTouchEvent(cancelEvent);
      cancelEvent.recycle();
    }
  }

  private void slideOut(boolean toRight) {
    final View view = mSwipeView;
    final int position = mDownPosition;
    view.animate().translationX(toRight ? view.getWidth() : -view.getWidth()).alpha(0).setDuration(mAnimationTime)
      .setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          view.animate().setListener(null);
          mCallback.onViewSwiped(view, position);
        }
      });
  }

  private void slideBack() {
    mSwipeView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
  }

  private void reset() {
    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
    mDownView = null;
    mSwipeView = null;
    mSwiping = false;
    mScrolled = false;
  }

  /**
   * The adapter position of a child, or -1 for headers and footers.
   */
  private int getPosition(View child) {
    if (!(mParent instanceof ListView)) {
      return mParent.indexOfChild(child);
    }
    ListView list = (ListView) mParent;
    int position = list.getPositionForView(child) - list.getHeaderViewsCount();
    int count = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    return position >= 0 && position < count ? position : -1;
  }

  /**
   * The swipeable row: the child itself or, where the list wraps its rows, the
   * ContextualUndoView inside.
   */
  private static ContextualUndoView findUndoView(View child) {
    if (child instanceof ContextualUndoView) {
      return (ContextualUndoView) child;
    }
    if (child instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) child;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (group.getChildAt(i) instanceof ContextualUndoView) {
          return (ContextualUndoView) group.getChildAt(i);
        }
      }
    }
    return null;
  }
}
