/*
 * A two-page vertical switcher between a map and a searchable list, built by stacking five
 * children in one tall column and scrolling this view's own content. The map sits on top with the
 * control bar (search field, filter button, toggle button) under it. Below them come the
 * filter-option row, a status line and the list. At scrollY 0 the map and control bar fill the
 * page; at scrollY equal to the map's height the control bar, options, status line and list fill
 * it. A vertical drag beyond the touch slop is intercepted and followed, and on release it is
 * snapped by a Scroller to one page, chosen by position, fling speed or the halfway mark.
 * computeScroll commits the target page once the animation ends. Button and option clicks reach an
 * optional OnExtClickListener.
 */
package de.daldazo.servicenative.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

public class MapListView extends ViewGroup implements View.OnClickListener {

    /**
     * Value of mNextView while no animated snap is pending.
     */
    public static final int INVALID_VIEW = -1;

    public static final int MAP_VIEW = 0;

    public static final int LIST_VIEW = 1;

    public static final int TOUCH_STATE_REST = 0;

    public static final int TOUCH_STATE_SCROLLING = 1;

    public static final int TAG_ALL = 0;

    public static final int TAG_ZIP = 1;

    public static final int TAG_CITY = 2;

    public static final int TAG_NAME = 3;

    /**
     * Bar heights are in dp; onMeasure converts them to pixels through Utils.dipToPx.
     */
    private static final int HEIGHT_CONTROL_BAR = 45;

    private static final int HEIGHT_OPTIONS_BAR = 45;

    private static final int HEIGHT_STATUS_BAR = 22;

    /**
     * Each row is { tag stored on the option view, string resource for its text }, in the order
     * the options appear from left to right.
     */
    private static final int[][] OPTIONS_DATA = new int[][] {
        { TAG_ALL, R.string.dealers_list_searchbar_option_all_fields },
        { TAG_ZIP, R.string.dealers_list_searchbar_option_zip },
        { TAG_CITY, R.string.dealers_list_searchbar_option_city },
        { TAG_NAME, R.string.dealers_list_searchbar_option_name }
    };

    /**
     * Fling threshold in pixels per second, because onTouchEvent computes velocity with a unit of
     * 1000 ms.
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * Half the system touch slop, so a drag turns into a page scroll after a shorter finger
     * movement.
     */
    private final int mTouchSlop;

    private final int mMaximumVelocity;

    /**
     * Stays true until snapToView(int) is first called; while it is true, every change of page
     * height jumps straight back to the current page.
     */
    private boolean mShouldDoInitialSnap = true;

    private final MapView mMapView;

    private final LinearLayout mControlView;

    private final EditText mTxtFilter;

    private final TextView mBtnFilter;

    private final TextView mBtnToggle;

    private final LinearLayout mOptionsView;

    private final TextView mStatusView;

    private final ListView mListView;

    private final Scroller mScroller;

    private OnExtClickListener mListener;

    /**
     * The page last committed; during an animated snap it still holds the old page until
     * computeScroll commits mNextView.
     */
    private int mCurrentView = LIST_VIEW;

    private float mLastMotionX;

    private float mLastMotionY;

    private int mNextView = INVALID_VIEW;

    private int mTouchState = TOUCH_STATE_REST;

    private VelocityTracker mVelocityTracker;

    /**
     * Measured height of this view, which is the height of one page; every child position in
     * onLayout is derived from it.
     */
    private int mPageHeight;

    /**
     * Set on ACTION_DOWN and cleared once a move passes the slop, which also cancels the long
     * press of the map or the list.
     */
    private boolean mAllowLongPress;

    public MapListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        int leftMarginPx = Utils.dipToPx(context, 16);
        int rightMarginPx = Utils.dipToPx(context, 2);
        mMapView = new MapView(context, new GoogleMapOptions().zoomControlsEnabled(false));
        mControlView = new LinearLayout(context);
        mControlView.setBackgroundResource(R.drawable.subheader_bg);
        mControlView.setOrientation(LinearLayout.HORIZONTAL);
        mControlView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        txtLp.leftMargin = leftMarginPx;
        txtLp.rightMargin = rightMarginPx;
        mTxtFilter = new EditText(context);
        mTxtFilter.setBackgroundResource(R.drawable.search_box);
        mTxtFilter.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mTxtFilter.setInputType(
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mTxtFilter.setSingleLine();
        // On finger up in the search field the list page is brought into view; returning false
        // leaves the event to the EditText, so focus and cursor still work.
        mTxtFilter.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    snapToView(LIST_VIEW);
                }
                return false;
            }
        });
        // Skipped in the layout editor, where the custom typeface is not applied.
        if (!isInEditMode()) {
            TypefaceUtils.setBook(mTxtFilter);
        }
        mControlView.addView(mTxtFilter, txtLp);
        LinearLayout.LayoutParams btnFilterLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btnFilterLp.rightMargin = rightMarginPx;
        mBtnFilter = newButton(context, R.string.dealers_list_button_filter, R.drawable.dealer_search_filter_inactive);
        mControlView.addView(mBtnFilter, btnFilterLp);
        LinearLayout.LayoutParams btnToggleLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The toggle button's right margin is twice the small right margin plus the left margin.
        btnToggleLp.rightMargin = rightMarginPx * 2 + leftMarginPx;
        mBtnToggle = newButton(context, R.string.dealers_list_button_map, R.drawable.dealer_search_map);
        mControlView.addView(mBtnToggle, btnToggleLp);
        mOptionsView = new LinearLayout(context);
        mOptionsView.setBackgroundColor(getResources().getColor(R.color.dealer_options_bg));
        mOptionsView.setGravity(Gravity.CENTER_VERTICAL);
        for (final int[] option : OPTIONS_DATA) {
            addOption(context, mOptionsView, option);
        }
        // The first option, TAG_ALL, starts selected, so getFilterTag has a selection from the
        // start.
        activateFilterOption(mOptionsView.getChildAt(0));
        mStatusView = new TextView(context);
        mStatusView.setBackgroundResource(R.drawable.status_header_bg);
        mStatusView.setTextColor(Color.WHITE);
        mStatusView.setTextSize(12);
        mStatusView.setGravity(Gravity.CENTER_VERTICAL);
        TypefaceUtils.setSemibold(mStatusView);
        mListView = new ListView(context);
        addView(mMapView);
        addView(mControlView);
        addView(mStatusView);
        addView(mOptionsView);
        addView(mListView);
        // Snap animations use the quintic ease-out below, so the movement slows as it reaches the
        // target page.
        mScroller = new Scroller(getContext(), new SmoothInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop() / 2;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public MapListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** A button of the control bar: its word under its picture. */
    private TextView newButton(final Context context, final int textId, final int iconId) {
        final TextView button = new TextView(context);
        final int padding = Utils.dipToPx(context, 4);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, 0, padding, 0);
        setButton(button, textId, iconId);
        // Clicks reach this view's onClick, which tells the two buttons apart by object identity.
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Also used by computeScroll to relabel the toggle button. The icon goes in the top slot, so
     * it is drawn above the text.
     */
    private static void setButton(final TextView button, final int textId, final int iconId) {
        button.setText(textId);
        button.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }

    private void addOption(final Context context, final LinearLayout optionsView, final int[] option) {
        final TextView control = new TextView(context);
        control.setTextSize(12);
        // The tag is an autoboxed Integer; getFilterTag casts it back.
        control.setTag(option[0]);
        control.setText(option[1]);
        control.setTextColor(getResources().getColor(R.color.vw_dark_grey));
        control.setGravity(Gravity.CENTER);
        control.setCompoundDrawablePadding(Utils.dipToPx(context, 2));
        control.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dealer_filter_option, 0, 0);
        control.setOnClickListener(this);
        TypefaceUtils.setBook(control);
        // Zero width with weight 1 makes all options share the row equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        optionsView.addView(control, lp);
    }

    public void setOnExtClickListener(final OnExtClickListener listener) {
        mListener = listener;
    }

    public MapView getMapView() {
        return mMapView;
    }

    public GoogleMap getMap() {
        return mMapView.getMap();
    }

    /**
     * Returns MAP_VIEW or LIST_VIEW as committed, not the target of a snap still running.
     */
    public int getCurrentViewTyp() {
        return mCurrentView;
    }

    public EditText getFilterText() {
        return mTxtFilter;
    }

    public void setFilterHint(final int resId) {
        mTxtFilter.setHint(resId);
    }

    public ListView getListView() {
        return mListView;
    }

    public void hideFilterButton() {
        // GONE removes the button from the control bar's layout, so the weighted search field
        // widens into its space.
        mBtnFilter.setVisibility(GONE);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextView != INVALID_VIEW) {
            mCurrentView = mNextView;
            mNextView = INVALID_VIEW;
            clearChildrenCache();
            if (mCurrentView == MAP_VIEW) {
                setButton(mBtnToggle, R.string.dealers_list_button_list, R.drawable.dealer_search_list);
                hideSoftInput();
            } else {
                setButton(mBtnToggle, R.string.dealers_list_button_map, R.drawable.dealer_search_map);
            }
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // All children are drawn in the order they were added, with one shared drawing time.
        final long drawingTime = getDrawingTime();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            drawChild(canvas, getChildAt(i), drawingTime);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the previous page height so a change can be detected below.
        int pageHeight = mPageHeight;
        mPageHeight = getMeasuredHeight();
        int heightControl = Utils.dipToPx(getContext(), HEIGHT_CONTROL_BAR);
        int heightOptions = Utils.dipToPx(getContext(), HEIGHT_OPTIONS_BAR);
        int heightStatus = Utils.dipToPx(getContext(), HEIGHT_STATUS_BAR);
        // Example: a measured height of 800 px with bars of 90, 90 and 44 px gives the map 710 px
        // and the list 800 - 90 - 90 - 44 = 576 px. The list page then shows the control bar,
        // options, status line and list, which together fill exactly one page.
        int heightMap = mPageHeight - heightControl;
        int heightList = mPageHeight - heightControl - heightOptions - heightStatus;
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightControlSpec = MeasureSpec.makeMeasureSpec(heightControl, MeasureSpec.EXACTLY);
        int heightOptionsSpec = MeasureSpec.makeMeasureSpec(heightOptions, MeasureSpec.EXACTLY);
        int heightStatusSpec = MeasureSpec.makeMeasureSpec(heightStatus, MeasureSpec.EXACTLY);
        int heightMapSpec = MeasureSpec.makeMeasureSpec(heightMap, MeasureSpec.EXACTLY);
        int heightListSpec = MeasureSpec.makeMeasureSpec(heightList, MeasureSpec.EXACTLY);
        mMapView.measure(widthSpec, heightMapSpec);
        mControlView.measure(widthSpec, heightControlSpec);
        mOptionsView.measure(widthSpec, heightOptionsSpec);
        mStatusView.measure(widthSpec, heightStatusSpec);
        mListView.measure(widthSpec, heightListSpec);
        // On the first measure, when mPageHeight was still 0, or after a resize, the view jumps
        // without animation to the current page, as long as no snapToView(int) call has occurred.
        // snapToView with duration 0 does not clear the flag.
        if (pageHeight != mPageHeight && mShouldDoInitialSnap) {
            snapToView(mCurrentView, 0);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        int heightControl = mControlView.getMeasuredHeight();
        int heightOptions = mOptionsView.getMeasuredHeight();
        int heightStatus = mStatusView.getMeasuredHeight();
        int width = right - left;
        // Children form one column from 0 to 2 * page height - control height. With the figures
        // above, the list runs from 800 + 90 + 44 = 934 to 1510 px, which is 576 px, matching its
        // measured height.
        mMapView.layout(0, 0, width, mPageHeight - heightControl);
        mControlView.layout(0, mPageHeight - heightControl, width, mPageHeight);
        mOptionsView.layout(0, mPageHeight, width, mPageHeight + heightOptions);
        mStatusView.layout(0, mPageHeight + heightOptions, width, mPageHeight + heightOptions + heightStatus);
        mListView.layout(0, mPageHeight + heightOptions + heightStatus, width, mPageHeight * 2 - heightControl);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        boolean fullHandled = true;
        // Once a drag is under way, MOVE events skip all checks and keep returning true, so the
        // whole drag goes to onTouchEvent.
        if ((action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_MOVE || mTouchState == TOUCH_STATE_REST) {
            float x = ev.getX();
            float y = ev.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;
            }
            // Touch position plus scrollY gives content coordinates, which can be compared with
            // the children's layout bounds.
            if (mTouchState != TOUCH_STATE_SCROLLING) {
                // Touches on the map, and on the list unless it is pulled down from its top, stay with the child
                final int scrollY = (int) y + getScrollY();
                if (scrollY >= mMapView.getTop() && scrollY <= mMapView.getBottom()) {
                    return false;
                } else if (scrollY >= mListView.getTop() && scrollY <= mListView.getBottom()
                    && mListView.getChildCount() > 0) {
                    final int motion = action & MotionEvent.ACTION_MASK;
                    // On the list, only a downward MOVE while the list shows its first item at the
                    // very top is considered for page scrolling. Down, up and all other moves stay
                    // with the list.
                    if (motion != MotionEvent.ACTION_MOVE
                        || !(y > mLastMotionY && mListView.getChildAt(0).getTop() == 0 && mListView.getFirstVisiblePosition()
                            == 0)) {
                        return false;
                    }
                }
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (mTouchState == TOUCH_STATE_REST) {
                        checkStartScroll(x, y);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    mAllowLongPress = true;
                    // A touch that lands while a snap is still animating counts as a drag right
                    // away, so the finger catches the moving page.
                    mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    clearChildrenCache();
                    mTouchState = TOUCH_STATE_REST;
                    break;
            }
            // Returning true hands this and later events of the gesture to onTouchEvent. Touches
            // on the control bar, options or status line reach this point too.
            fullHandled = mTouchState != TOUCH_STATE_REST;
        }
        return fullHandled;
    }

    /**
     * Only vertical movement past the slop starts page scrolling; horizontal movement past it just
     * cancels the pending long press. Example: with a slop of 8 px, a move of 10 px down starts
     * scrolling, while 10 px sideways and 3 px down only cancels the long press.
     */
    private void checkStartScroll(final float x, final float y) {
        int xDiff = (int) Math.abs(x - mLastMotionX);
        int yDiff = (int) Math.abs(y - mLastMotionY);
        boolean xMoved = xDiff > mTouchSlop;
        boolean yMoved = yDiff > mTouchSlop;
        if (xMoved || yMoved) {
            if (yMoved) {
                // The keyboard is closed as soon as the page starts to move.
                hideSoftInput();
                mTouchState = TOUCH_STATE_SCROLLING;
                enableChildrenCache();
            }
            if (mAllowLongPress) {
                mAllowLongPress = false;
                // The long press is cancelled on the child of the committed page.
                if (mCurrentView == MAP_VIEW) {
                    mMapView.cancelLongPress();
                } else {
                    mListView.cancelLongPress();
                }
            }
        }
    }

    /**
     * Children are drawn from their drawing caches while the page moves, set on drag start and by
     * animated snaps.
     */
    private void enableChildrenCache() {
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }

    private void clearChildrenCache() {
        // Only stops drawing from the caches; the caches themselves remain enabled.
        setChildrenDrawnWithCacheEnabled(false);
    }

    private void hideSoftInput() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so the keyboard is hidden for the window holding the
        // search field.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // The tracker is obtained lazily and released only at the end of a drag, so it gathers
        // movement from the first event it sees onward.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();
        // The raw action is compared, not the masked one.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running snap here lets the finger take over the page.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    checkStartScroll(x, y);
                } else if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Moving the finger up gives a positive delta, which scrolls toward the list
                    // page.
                    int deltaY = (int) (mLastMotionY - y);
                    mLastMotionY = y;
                    // Damp the movement when dragged beyond either end
                    if (getScrollY() < 0 || getScrollY() + mPageHeight > mListView.getBottom()) {
                        // Example: a 20 px finger move beyond either end scrolls only 10 px.
                        deltaY /= 2;
                    }
                    scrollBy(0, deltaY);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Released above the map, the view snaps back to the map. Released beyond one
                    // page height, it goes to the list, whose page starts at the map height.
                    if (getScrollY() < 0) {
                        snapToView(MAP_VIEW);
                    } else if (getScrollY() > mPageHeight) {
                        snapToView(LIST_VIEW);
                    } else {
                        // Velocity in pixels per second, capped at the system maximum fling speed.
                        // A negative value means the finger moved up.
                        mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY, mMaximumVelocity);
                        int velocityY = (int) mVelocityTracker.getYVelocity();
                        if (velocityY < -SNAP_VELOCITY) {
                            snapToView(LIST_VIEW);
                        } else if (velocityY > SNAP_VELOCITY) {
                            snapToView(MAP_VIEW);
                        } else {
                            // Slow releases pick the page by position. Example: height 800,
                            // scrollY 450, velocity -300 → 450 > 400, so the list.
                            if (getScrollY() > getHeight() / 2) {
                                snapToView(LIST_VIEW);
                            } else {
                                snapToView(MAP_VIEW);
                            }
                        }
                    }
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                mTouchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    public void snapToView(final int whichView) {
        // Called for user-driven snaps; it stops the automatic re-snap in onMeasure and animates
        // over 500 ms.
        mShouldDoInitialSnap = false;
        snapToView(whichView, 500);
    }

    /**
     * Target scrollY is 0 for MAP_VIEW and the map's measured height for any other value.
     */
    public void snapToView(final int whichView, final int duration) {
        int topOfView;
        if (whichView == MAP_VIEW) {
            topOfView = 0;
        } else {
            topOfView = mMapView.getMeasuredHeight();
        }
        // With duration 0 the page is committed at once. mNextView is cleared, so computeScroll
        // leaves the toggle button and keyboard as they are.
        if (duration == 0) {
            mCurrentView = whichView;
            mNextView = INVALID_VIEW;
            scrollTo(0, topOfView);
        } else {
            // Animated path: the page is committed only when computeScroll sees the Scroller
            // finish. Example: from scrollY 300 to a list page at 710, the Scroller moves 410 px
            // over the duration; invalidate starts the frames.
            mNextView = whichView;
            enableChildrenCache();
            int delta = topOfView - getScrollY();
            mScroller.startScroll(0, getScrollY(), 0, delta, duration);
            invalidate();
        }
    }

    public boolean allowLongPress() {
        // True from ACTION_DOWN until a move passes the touch slop.
        return mAllowLongPress;
    }

    @Override
    public void onClick(final View v) {
        if (v == mBtnFilter) {
            if (mListener != null) {
                mListener.onFilterClick();
            }
        } else if (v == mBtnToggle) {
            // The toggle uses the committed page, so pressing it during a snap aims at the page
            // opposite the one being left.
            if (mCurrentView == MAP_VIEW) {
                snapToView(LIST_VIEW);
            } else {
                snapToView(MAP_VIEW);
            }
        } else {
            // Any other view here is an option item, the only other views given this listener. The
            // selection is updated before onOptionChanged, so the listener already reads the new
            // tag through getFilterTag.
            activateFilterOption(v);
            if (mListener != null) {
                mListener.onOptionChanged();
            }
        }
    }

    private void activateFilterOption(final View option) {
        // Clearing every option first keeps at most one selected. The selected state is the only
        // record of the chosen option.
        for (int i = 0; i < mOptionsView.getChildCount(); i++) {
            mOptionsView.getChildAt(i).setSelected(false);
        }
        option.setSelected(true);
    }

    public void setStatusText(final CharSequence statusText) {
        mStatusView.setText(statusText);
    }

    public void setFilterActive(final boolean active) {
        // Only the top icon changes; the button text stays.
        mBtnFilter.setCompoundDrawablesWithIntrinsicBounds(0,
            active ? R.drawable.dealer_search_filter_active : R.drawable.dealer_search_filter_inactive, 0, 0);
    }

    /**
     * Returns the tag of the first selected option, or TAG_ALL when none is selected.
     */
    public int getFilterTag() {
        for (int i = 0; i < mOptionsView.getChildCount(); i++) {
            if (mOptionsView.getChildAt(i).isSelected()) {
                return (Integer) mOptionsView.getChildAt(i).getTag();
            }
        }
        return TAG_ALL;
    }

    /**
     * onFilterClick fires for the filter button; onOptionChanged fires after the user picks an
     * option.
     */
    public interface OnExtClickListener {
        public void onFilterClick();

        public void onOptionChanged();
    }

    // Quintic ease-out
    private class SmoothInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float t) {
            // f(t) = (t - 1)^5 + 1 gives f(0) = 0 and f(1) = 1. At t = 0.5 it is 1 - 1/32 =
            // 0.96875, so nearly all the distance is covered in the first half of the time.
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }
}
