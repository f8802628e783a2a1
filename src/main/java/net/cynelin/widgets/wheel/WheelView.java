package net.cynelin.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import net.cynelin.widgets.wheel.adapters.WheelViewAdapter;

/**
 * A vertical wheel of items: drag or fling it, it comes to rest with one item in the middle.
 */
public class WheelView extends View {
  private static final int DEFAULT_VISIBLE_ITEMS = 5;
  private static final int SNAP_DURATION = 200;
  private static final int FRAME_COLOR = 0x66888888;
  private final Scroller mScroller;
  private final GestureDetector mGestures;
  private final Paint mFramePaint;
  private WheelViewAdapter mAdapter;
  private OnWheelChangedListener mOnWheelChangedListener;
  private View mItemView;
  private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
  private boolean mCyclic;
  private int mItemHeight;
  private int mCurrentItem;
  private int mRestingItem;
  private int mScrollOffset;
  private int mLastScrollY;
  private boolean mScrolling;
  private boolean mSnapping;

  public WheelView(Context context) {
    this(context, null);
  }

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mScroller = new Scroller(context);
    mFramePaint = new Paint();
    mFramePaint.setColor(FRAME_COLOR);
    mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        mScroller.forceFinished(true);
        mScrolling = false;
        ViewParent parent = getParent();
        if (parent != null) {
          parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        doScroll((int) -distanceY);
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastScrollY = 0;
        mSnapping = false;
        mScrolling = true;
        mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        invalidate();
        return true;
      }
    });
  }

  public void setViewAdapter(WheelViewAdapter adapter) {
    mAdapter = adapter;
    mItemView = null;
    mItemHeight = 0;
    setCurrentItem(mCurrentItem);
    requestLayout();
  }

  public WheelViewAdapter getViewAdapter() {
    return mAdapter;
  }

  public int getCurrentItem() {
    return mCurrentItem;
  }

  /**
   * Moves the wheel to the given item without notifying the listener.
   */
  public void setCurrentItem(int index) {
    mScroller.forceFinished(true);
    mScrolling = false;
    mScrollOffset = 0;
    mCurrentItem = normalize(index);
    mRestingItem = mCurrentItem;
    invalidate();
  }

  public void setCyclic(boolean cyclic) {
    mCyclic = cyclic;
  }

  public void setVisibleItems(int count) {
    mVisibleItems = count;
    requestLayout();
  }

  public void setOnWheelChangedListener(OnWheelChangedListener listener) {
    mOnWheelChangedListener = listener;
  }

  private int getItemsCount() {
    return mAdapter != null ? mAdapter.getItemsCount() : 0;
  }

  private int normalize(int index) {
    int count = getItemsCount();
    if (count == 0) {
      return 0;
    }
    return mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
  }

  private View getItemView(int index, int width) {
    mItemView = mAdapter.getItem(index, mItemView);
    mItemView.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
      MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    return mItemView;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    mItemHeight = 0;
    for (int i = 0; i < getItemsCount(); i++) {
      View item = getItemView(i, 0);
      width = Math.max(width, item.getMeasuredWidth());
      mItemHeight = Math.max(mItemHeight, item.getMeasuredHeight());
    }
    width += getPaddingLeft() + getPaddingRight();
    int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
      resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int count = getItemsCount();
    if (count == 0 || mItemHeight == 0) {
      return;
    }
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int top = (getHeight() - mItemHeight) / 2;
    int half = mVisibleItems / 2 + 1;
    for (int i = -half; i <= half; i++) {
      int index = mCurrentItem + i;
      if (!mCyclic && (index < 0 || index >= count)) {
        continue;
      }
      View item = getItemView(normalize(index), width);
      item.layout(0, 0, width, mItemHeight);
      canvas.save();
      canvas.translate(getPaddingLeft(), top + i * mItemHeight + mScrollOffset);
      item.draw(canvas);
      canvas.restore();
    }
    canvas.drawLine(0, top, getWidth(), top, mFramePaint);
    canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mFramePaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || getItemsCount() == 0) {
      return false;
    }
    boolean handled = mGestures.onTouchEvent(event);
    int action = event.getActionMasked();
    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mScrolling) {
      snap();
    }
    return handled || action == MotionEvent.ACTION_UP;
  }

  private void doScroll(int delta) {
    if (mItemHeight == 0) {
      return;
    }
    mScrollOffset += delta;
    int items = mScrollOffset / mItemHeight;
    int position = mCurrentItem - items;
    int count = getItemsCount();
    if (mCyclic) {
      position = normalize(position);
    } else if (position <= 0) {
      items = mCurrentItem;
      position = 0;
    } else if (position >= count - 1) {
      items = mCurrentItem - count + 1;
      position = count - 1;
    }
    int offset = mScrollOffset - items * mItemHeight;
    if (!mCyclic && ((position == 0 && offset > 0) || (position == count - 1 && offset < 0))) {
      offset = 0;
      mScroller.forceFinished(true);
    }
    mCurrentItem = position;
    mScrollOffset = offset;
    invalidate();
  }

  private void snap() {
    int target = 0;
    if (mScrollOffset > mItemHeight / 2) {
      target = mItemHeight;
    } else if (mScrollOffset < -mItemHeight / 2) {
      target = -mItemHeight;
    }
    if (target != mScrollOffset) {
      mLastScrollY = 0;
      mSnapping = true;
      mScrolling = true;
      mScroller.startScroll(0, 0, 0, target - mScrollOffset, SNAP_DURATION);
      invalidate();
    } else {
      onRest();
    }
  }

  @Override
  public void computeScroll() {
    if (!mScrolling) {
      return;
    }
    if (mScroller.computeScrollOffset()) {
      int y = mScroller.getCurrY();
      doScroll(y - mLastScrollY);
      mLastScrollY = y;
    }
    if (mScroller.isFinished()) {
      mScrolling = false;
      if (mSnapping) {
        mSnapping = false;
        mScrollOffset = 0;
        onRest();
      } else {
        snap();
      }
    } else {
      postInvalidateOnAnimation();
    }
  }

  private void onRest() {
    invalidate();
    if (mRestingItem != mCurrentItem) {
      int old = mRestingItem;
      mRestingItem = mCurrentItem;
      if (mOnWheelChangedListener != null) {
        mOnWheelChangedListener.onChanged(this, old, mCurrentItem);
      }
    }
  }

  /**
   * Told when the wheel comes to rest on another item after the user moved it.
   */
  public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
  }
}
