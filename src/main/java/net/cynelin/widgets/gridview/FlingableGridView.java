/*
 * Lays out adapter items as a paged grid of mNumRows by mNumCols cells, showing one page at a
 * time, with optional side arrows and a row of page indicator dots. Each adapter set or data
 * change makes updateLayout rebuild every page, item view and indicator, and onLayout then places
 * pages, arrows and dots. The two touch handlers share mTouchState, the start coordinates and one
 * long-press runnable: a tap or long press is matched to an item by comparing screen coordinates
 * with each item's global visible rect on the current page. Flings and arrow clicks move
 * mCurrentIndex, which hit testing, layout and arrow visibility all read.
 */
package net.cynelin.widgets.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.cynelin.widgets.R;

public class FlingableGridView extends AdapterView<BaseAdapter> implements View.OnClickListener {
  /**
   * Distance in raw screen pixels; moving farther than this on either axis since the down event
   * cancels the pending click and long press.
   */
  private static final int TOUCH_SCROLL_THRESHOLD = 10;
  private static final int TOUCH_STATE_RESTING = 0;
  private static final int TOUCH_STATE_CLICK = 1;
  /**
   * Also passed as the index to addViewInLayout, where -1 appends the child at the end.
   */
  private static final int INVALID_INDEX = -1;
  /**
   * Must be positive, as must mNumRows, because their product divides in updateLayout and in
   * getContainingChildIndex's bounds.
   */
  private final int mNumCols;
  private final int mNumRows;
  /**
   * CLICK from a down event until the finger moves past the threshold, lifts, is cancelled, or a
   * long click fires; only in CLICK does an up event click an item.
   */
  private int mTouchState = TOUCH_STATE_RESTING;
  private int mTouchStartX;
  private int mTouchStartY;
  /**
   * Created once and reused, so endTouch's removeCallbacks cancels the same instance that was
   * posted.
   */
  private Runnable mLongPressRunnable;
  /**
   * Scratch rect reused by each hit test to avoid an allocation per item.
   */
  private final Rect mRect;
  private final GestureDetector mGestures;
  /**
   * One vertical LinearLayout per page, in page order; mIndicators holds one dot per page at the
   * same index.
   */
  private final ArrayList<LinearLayout> mPages;
  /**
   * Flat list in adapter order, including blank fillers on the last page, so index i is adapter
   * position i; spacer views are never added here.
   */
  private final ArrayList<View> mItems;
  private final ArrayList<ImageView> mIndicators;
  private final ImageView mArrowLeft;
  private final ImageView mArrowRight;
  private final int mSpacingH;
  private final int mSpacingV;
  /**
   * Gap above and below the indicator row; the band taken from page height is twice this plus
   * mIndicatorSize.
   */
  private final int mSpacingIndicator;
  private final int mIndicatorSize;
  private final AdapterDataSetObserver mDataSetObserver;
  private BaseAdapter mAdapter;
  private int mItemCount;
  private int mCurrentIndex = 0;
  private OnSwipeListener onSwipeListener;
  /**
   * Last item clicked or long-clicked, returned by getSelectedView.
   */
  private View selectedView = null;

  public FlingableGridView(Context context) {
    this(context, null);
  }

  public FlingableGridView(Context context, AttributeSet attrs) {
    this(context, attrs, INVALID_INDEX);
  }

  public FlingableGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setClickable(true);
    mRect = new Rect();
    mDataSetObserver = new AdapterDataSetObserver();
    mGestures = new GestureDetector(context,
      new GestureDetector.SimpleOnGestureListener() {
        // A fling counts only when horizontal speed exceeds 200 px/s and horizontal travel exceeds
        // 120 px; dragging from x=400 to x=250 quickly gives 150, a left swipe to the next page.
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
              onSwipeLeft();
              return true;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
              onSwipeRight();
              return true;
            }
          }
          return super.onFling(e1, e2, velocityX, velocityY);
        }
      }
    );
    mPages = new ArrayList<>();
    mItems = new ArrayList<>();
    mIndicators = new ArrayList<>();
    mArrowLeft = new ImageView(context);
    mArrowLeft.setImageResource(R.drawable.arrow_left);
    mArrowLeft.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    mArrowLeft.setOnClickListener(this);
    // Alpha on a 0 to 255 scale, so arrows draw about half transparent.
    mArrowLeft.setAlpha(125);
    mArrowLeft.setContentDescription(context.getString(R.string.leftPage));
    mArrowRight = new ImageView(context);
    mArrowRight.setImageResource(R.drawable.arrow_right);
    mArrowRight.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    mArrowRight.setOnClickListener(this);
    mArrowRight.setAlpha(125);
    mArrowRight.setContentDescription(context.getString(R.string.rightPage));
    Drawable d = getResources().getDrawable(R.drawable.indicator_active);
    // Dots are laid out as squares whose side is the larger intrinsic dimension of the active
    // drawable.
    mIndicatorSize = Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight());
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlingableGridView, 0, 0);
    mSpacingH = typedArray.getDimensionPixelOffset(R.styleable.FlingableGridView_horizontalSpacing, 0);
    mSpacingV = typedArray.getDimensionPixelOffset(R.styleable.FlingableGridView_verticalSpacing, 0);
    // Defaults: 3 columns and 1 row per page, 10 dp indicator spacing, arrows hidden.
    mNumCols = typedArray.getInt(R.styleable.FlingableGridView_numColumns, 3);
    mNumRows = typedArray.getInt(R.styleable.FlingableGridView_numRows, 1);
    mSpacingIndicator = typedArray.getDimensionPixelOffset(R.styleable.FlingableGridView_indicatorSpacing, dipToPx(context, 10));
    boolean arrowsVisible = typedArray.getBoolean(R.styleable.FlingableGridView_arrowsVisible, false);
    // Hidden arrows are set GONE, which makes testForEnd leave them untouched afterwards.
    if (!arrowsVisible) {
      mArrowLeft.setVisibility(View.GONE);
      mArrowRight.setVisibility(View.GONE);
    }
    typedArray.recycle();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean intercept = false;
    // The gesture detector sees every event first; a recognized fling steals the stream from the
    // item views. Otherwise a down event only records the start and arms the long press without
    // intercepting, so children still get it, and a move past the threshold intercepts.
    if (mGestures.onTouchEvent(event)) {
      intercept = true;
    } else {
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
          intercept = isScroll(event);
          break;
        case MotionEvent.ACTION_DOWN:
          startTouch(event);
          break;
        default:
          endTouch();
      }
    }
    return intercept;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean consumed = true;
    // A recognized fling is consumed; with no children the event is refused so it can go to the
    // parent.
    if (mGestures.onTouchEvent(event)) {
      // Just consumed
    } else if (getChildCount() == 0) {
      consumed = false;
    } else {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startTouch(event);
          break;
        case MotionEvent.ACTION_UP:
          if (mTouchState == TOUCH_STATE_CLICK) {
            // Raw coordinates are used because hit testing compares against global visible rects.
            clickChildAt((int) event.getRawX(), (int) event.getRawY());
          }
          endTouch();
          break;
        case MotionEvent.ACTION_MOVE:
          if (mTouchState == TOUCH_STATE_CLICK) {
            // Called only for its side effect: moving past the threshold ends the touch so the
            // following up event does not click.
            isScroll(event);
          }
          break;
        default:
          endTouch();
          break;
      }
    }
    return consumed;
  }

  private boolean isScroll(MotionEvent event) {
    boolean isScroll =
      Math.abs(event.getRawX() - mTouchStartX) > TOUCH_SCROLL_THRESHOLD ||
        Math.abs(event.getRawY() - mTouchStartY) > TOUCH_SCROLL_THRESHOLD;
    if (isScroll) {
      endTouch();
    }
    return isScroll;
  }

  private void startTouch(MotionEvent event) {
    mTouchStartX = (int) event.getRawX();
    mTouchStartY = (int) event.getRawY();
    // The runnable re-checks mTouchState when it fires after the long-press timeout, so an ended
    // touch makes it do nothing.
    startLongPressCheck();
    mTouchState = TOUCH_STATE_CLICK;
  }

  private void endTouch() {
    removeCallbacks(mLongPressRunnable);
    mTouchState = TOUCH_STATE_RESTING;
  }

  private void startLongPressCheck() {
    if (mLongPressRunnable == null) {
      mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
          if (mTouchState == TOUCH_STATE_CLICK) {
            // Uses the down coordinates, since the finger cannot have moved past the threshold
            // while still in CLICK.
            longClickChildAt(mTouchStartX, mTouchStartY);
          }
        }
      };
    }
    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
  }

  private void clickChildAt(int x, int y) {
    int position = getContainingChildIndex(x, y);
    OnItemClickListener listener = getOnItemClickListener();
    // position < getCount() rejects the blank filler views that pad the last page.
    if (position != INVALID_INDEX && position < getCount() && listener != null) {
      View itemView = mItems.get(position);
      long id = mAdapter.getItemId(position);
      selectedView = itemView;
      playSoundEffect(SoundEffectConstants.CLICK);
      itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
      listener.onItemClick(this, itemView, position, id);
    }
  }

  private void longClickChildAt(int x, int y) {
    int position = getContainingChildIndex(x, y);
    OnItemLongClickListener listener = getOnItemLongClickListener();
    if (position != INVALID_INDEX && position < getCount() && listener != null) {
      View itemView = mItems.get(position);
      long id = mAdapter.getItemId(position);
      selectedView = itemView;
      playSoundEffect(SoundEffectConstants.CLICK);
      itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
      listener.onItemLongClick(this, itemView, position, id);
      // Resetting the state stops the later up event from also firing a normal click.
      mTouchState = TOUCH_STATE_RESTING;
    }
  }

  /**
   * Scans only the current page's slice of mItems; with 2 rows and 3 columns, page 1 checks
   * indices 6 to 11, capped by mItems.size().
   */
  private int getContainingChildIndex(int x, int y) {
    int start = mCurrentIndex * mNumRows * mNumCols;
    int stop = Math.min(mItems.size(), (mCurrentIndex + 1) * mNumRows * mNumCols);
    for (int i = start; i < stop; i++) {
      mItems.get(i).getGlobalVisibleRect(mRect);
      if (mRect.contains(x, y)) {
        return i;
      }
    }
    return INVALID_INDEX;
  }

  @Override
  public void onClick(View v) {
    // Arrow directions are inverted relative to swipes: the left arrow shows the previous page, as
    // a rightward swipe does.
    if (v == mArrowLeft) {
      onSwipeRight();
    } else if (v == mArrowRight) {
      onSwipeLeft();
    }
  }

  /**
   * Advances one page when one exists; the listener is called even at the last page, then with the
   * unchanged index.
   */
  private void onSwipeLeft() {
    if (mCurrentIndex + 1 < mPages.size()) {
      mPages.get(mCurrentIndex).startAnimation(getAnim(R.anim.out_to_left));
      mPages.get(mCurrentIndex).setVisibility(View.GONE);
      mIndicators.get(mCurrentIndex).setImageResource(R.drawable.indicator_inactive);
      mPages.get(mCurrentIndex + 1).startAnimation(getAnim(R.anim.in_from_right));
      mPages.get(mCurrentIndex + 1).setVisibility(View.VISIBLE);
      mIndicators.get(mCurrentIndex + 1).setImageResource(R.drawable.indicator_active);
      mCurrentIndex++;
      testForEnd();
    }
    if (onSwipeListener != null) {
      onSwipeListener.onSwipe(mCurrentIndex);
    }
  }

  private void onSwipeRight() {
    // True only when the current page is above 0.
    if (mCurrentIndex - 1 > -1) {
      mPages.get(mCurrentIndex).startAnimation(getAnim(R.anim.out_to_right));
      mPages.get(mCurrentIndex).setVisibility(View.GONE);
      mIndicators.get(mCurrentIndex).setImageResource(R.drawable.indicator_inactive);
      mPages.get(mCurrentIndex - 1).startAnimation(getAnim(R.anim.in_from_left));
      mPages.get(mCurrentIndex - 1).setVisibility(View.VISIBLE);
      mIndicators.get(mCurrentIndex - 1).setImageResource(R.drawable.indicator_active);
      mCurrentIndex--;
      testForEnd();
    }
    if (onSwipeListener != null) {
      onSwipeListener.onSwipe(mCurrentIndex);
    }
  }

  /**
   * Switches pages without animation or listener call; displayedPage must be a valid page index,
   * since mPages.get throws otherwise.
   */
  public void setDisplayedPage(int displayedPage) {
    if (displayedPage != mCurrentIndex) {
      mPages.get(mCurrentIndex).setVisibility(View.GONE);
      mIndicators.get(mCurrentIndex).setImageResource(R.drawable.indicator_inactive);
      mPages.get(displayedPage).setVisibility(View.VISIBLE);
      mIndicators.get(displayedPage).setImageResource(R.drawable.indicator_active);
      mCurrentIndex = displayedPage;
      testForEnd();
    }
  }

  public int getDisplayedPage() {
    return mCurrentIndex;
  }

  @Override
  public BaseAdapter getAdapter() {
    return mAdapter;
  }

  @Override
  public void setAdapter(BaseAdapter adapter) {
    // Detaching from the previous adapter keeps its changes from rebuilding this view.
    if (mAdapter != null) {
      mAdapter.unregisterDataSetObserver(mDataSetObserver);
    }
    mAdapter = adapter;
    if (mAdapter != null) {
      mItemCount = mAdapter.getCount();
      mAdapter.registerDataSetObserver(mDataSetObserver);
    } else {
      mItemCount = 0;
    }
    // Rebuilds all pages immediately, even when the adapter is null, leaving only the arrows.
    updateLayout();
  }

  private void updateLayout() {
    removeAllViewsInLayout();
    mPages.clear();
    mItems.clear();
    mIndicators.clear();
    // Clamps the page to the last one for the new count: 7 items at 6 per page gives (7-1)/6 = 1,
    // so a current page of 3 becomes 1; an empty adapter gives 0.
    mCurrentIndex = Math.min(mCurrentIndex, Math.max(0, getCount() - 1) / (mNumRows * mNumCols));
    // i steps through each page's first position, 0, 6, 12 for 6 per page; with no items no page
    // is built.
    for (int i = 0; i < getCount(); i += mNumRows * mNumCols) {
      LinearLayout layoutOuter = new LinearLayout(getContext());
      layoutOuter.setOrientation(LinearLayout.VERTICAL);
      if (i / (mNumRows * mNumCols) != mCurrentIndex) {
        layoutOuter.setVisibility(View.GONE);
      }
      for (int row = 0; row < mNumRows; row++) {
        LinearLayout layoutInner = new LinearLayout(getContext());
        layoutInner.setOrientation(LinearLayout.HORIZONTAL);
        layoutInner.setGravity(Gravity.CENTER);
        for (int col = 0; col < mNumCols; col++) {
          // Cell position is page start plus row offset plus column: page start 6, row 1, column 2
          // in 3 columns gives 6+3+2 = 11.
          int position = mNumCols * row + i + col;
          View item = obtainView(position);
          // Positions past the count get an empty View so each row keeps equal-width cells.
          if (item == null) {
            item = new View(getContext());
          }
          if (col > 0) {
            // Fixed-width spacer between columns; the row spacer below does the same vertically
            // with mSpacingV.
            layoutInner.addView(new View(getContext()), new ViewGroup.LayoutParams(mSpacingH, 1));
          }
          // Weight 1 on each item and row shares the page's space evenly.
          item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
          layoutInner.addView(item);
          mItems.add(item);
        }
        if (row > 0) {
          layoutOuter.addView(new View(getContext()), new ViewGroup.LayoutParams(1, mSpacingV));
        }
        layoutOuter.addView(layoutInner,
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
      }
      // addViewInLayout adds without a layout request per child; a single requestLayout follows
      // the rebuild.
      addViewInLayout(layoutOuter, INVALID_INDEX, layoutOuter.getLayoutParams(), true);
      mPages.add(layoutOuter);

      ImageView indicator = new ImageView(getContext());
      if (i / (mNumRows * mNumCols) != mCurrentIndex) {
        indicator.setImageResource(R.drawable.indicator_inactive);
      } else {
        indicator.setImageResource(R.drawable.indicator_active);
      }
      mIndicators.add(indicator);
    }
    addViewInLayout(mArrowLeft, INVALID_INDEX, mArrowLeft.getLayoutParams(), true);
    addViewInLayout(mArrowRight, INVALID_INDEX, mArrowRight.getLayoutParams(), true);
    // Dots are attached only when there are at least two pages, matching the condition in
    // onLayout, but mIndicators is still kept for swipes.
    if (mIndicators.size() > 1) {
      for (ImageView indicator : mIndicators) {
        addViewInLayout(indicator, INVALID_INDEX, indicator.getLayoutParams(), true);
      }
    }
    testForEnd();
    requestLayout();
  }

  @Override
  public int getCount() {
    return mItemCount;
  }

  @Override
  public View getSelectedView() {
    return selectedView;
  }

  @Override
  public void setSelection(int position) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    for (View page : mPages) {
      // EXACTLY OR-ed with a size builds an exact measure spec; with height 500, spacing 20 and
      // dot size 16 each page gets 500-40-16 = 444 px.
      page.measure(MeasureSpec.EXACTLY | getWidth(),
        MeasureSpec.EXACTLY | (getHeight() - mSpacingIndicator * 2 - mIndicatorSize));
      page.layout(0, 0, getWidth(), getHeight() - mSpacingIndicator * 2 - mIndicatorSize);
    }

    Drawable arrowDrawable = mArrowLeft.getDrawable();
    // Both arrows are centered on the full view height and sized by the left arrow's drawable.
    final int arrowTop = (getHeight() - arrowDrawable.getIntrinsicHeight()) / 2;
    mArrowLeft.layout(0, arrowTop, arrowDrawable.getIntrinsicWidth(),
      arrowDrawable.getIntrinsicHeight() + arrowTop);
    mArrowRight.layout(getWidth() - arrowDrawable.getIntrinsicWidth(), arrowTop,
      getWidth(), arrowDrawable.getIntrinsicHeight() + arrowTop);

    if (mIndicators.size() > 1) {
      // Dots sit one mIndicatorSize tall above the bottom spacing, centered horizontally: width
      // 480 with 4 dots of 16 starts x at (480-64)/2 = 208.
      int y = getHeight() - mSpacingIndicator - mIndicatorSize;
      int h = getHeight() - mSpacingIndicator;
      int x = (getWidth() - mIndicators.size() * mIndicatorSize) / 2;
      for (ImageView indicator : mIndicators) {
        indicator.layout(x, y, x + mIndicatorSize, h);
        x += mIndicatorSize;
      }
    }
  }

  /**
   * Acts only when neither arrow is GONE; an arrow pointing past the first or last page becomes
   * INVISIBLE, keeping its layout slot but not drawing or taking clicks.
   */
  private void testForEnd() {
    if (mArrowLeft.getVisibility() != View.GONE && mArrowRight.getVisibility() != View.GONE) {
      if (mCurrentIndex < mPages.size() - 1) {
        mArrowRight.setVisibility(View.VISIBLE);
      } else {
        mArrowRight.setVisibility(View.INVISIBLE);
      }
      if (mCurrentIndex > 0) {
        mArrowLeft.setVisibility(View.VISIBLE);
      } else {
        mArrowLeft.setVisibility(View.INVISIBLE);
      }
    }
  }

  private Animation getAnim(int animResId) {
    return AnimationUtils.loadAnimation(getContext(), animResId);
  }

  private View obtainView(int position) {
    // No convert view is passed, so the adapter builds a fresh view for each cell on every
    // rebuild.
    return (mAdapter != null && position < getCount()) ? mAdapter.getView(position, null, this) : null;
  }

  public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
    this.onSwipeListener = onSwipeListener;
  }

  /**
   * Converts dp to pixels with display density, truncating; 10 dp at density 2.0 gives 20.
   */
  public static final int dipToPx(Context context, int dip) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
      context.getResources().getDisplayMetrics());
  }

  /**
   * Setting GONE stops testForEnd from managing the arrows; VISIBLE shows both until the next page
   * change or rebuild re-evaluates them.
   */
  public void setArrowsVisibility(int visibility) {
    mArrowLeft.setVisibility(visibility);
    mArrowRight.setVisibility(visibility);
  }

  /**
   * Affects only the dots that exist now; updateLayout creates new dots without this setting.
   */
  public void setIndicatorsVisibility(int visibility) {
    for (ImageView indicator : mIndicators) {
      indicator.setVisibility(visibility);
    }
  }

  public interface OnSwipeListener {
    /**
     * Receives the page index after a swipe or arrow click.
     */
    void onSwipe(int newIndex);
  }

  private class AdapterDataSetObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      // Re-reads the count and rebuilds all pages; onInvalidated rebuilds as empty without
      // unregistering.
      mItemCount = mAdapter.getCount();
      updateLayout();
    }

    @Override
    public void onInvalidated() {
      mItemCount = 0;
      updateLayout();
    }
  }
}
