package net.cynelin.widgets.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

/**
 * A sticky-headers list with an index bar along its right edge: one letter per section of its
 * {@link SectionIndexer} adapter. A touch on the bar jumps to that section. The bar shows while
 * fast scrolling is enabled.
 */
public class IndexableStickyListView extends StickyListHeadersListView {
  private static final int BAR_WIDTH_DP = 24;
  private static final int BAR_MARGIN_DP = 4;
  private static final int MAX_TEXT_SIZE_SP = 12;
  private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF mBarRect = new RectF();
  private boolean mIndexEnabled;
  private boolean mIndexing;

  public IndexableStickyListView(Context context) {
    this(context, null);
  }

  public IndexableStickyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mBarPaint.setColor(0x40000000);
    mTextPaint.setColor(Color.WHITE);
    mTextPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setTypeface(Typeface typeface) {
    mTextPaint.setTypeface(typeface);
    invalidate();
  }

  /**
   * Shows or hides the index bar (in place of the platform's fast scroller).
   */
  @Override
  public void setFastScrollEnabled(boolean enabled) {
    mIndexEnabled = enabled;
    invalidate();
  }

  private Object[] getSections() {
    if (!mIndexEnabled || !(getAdapter() instanceof SectionIndexer)) {
      return null;
    }
    Object[] sections = ((SectionIndexer) getAdapter()).getSections();
    return sections != null && sections.length > 0 ? sections : null;
  }

  private float dp(int value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  private void updateBarRect() {
    float margin = dp(BAR_MARGIN_DP);
    mBarRect.set(getWidth() - margin - dp(BAR_WIDTH_DP), getPaddingTop() + margin, getWidth() - margin,
      getHeight() - getPaddingBottom() - margin);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    Object[] sections = getSections();
    if (sections == null) {
      return;
    }
    updateBarRect();
    float radius = mBarRect.width() / 2;
    canvas.drawRoundRect(mBarRect, radius, radius, mBarPaint);
    float sectionHeight = mBarRect.height() / sections.length;
    float maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP,
      getResources().getDisplayMetrics());
    mTextPaint.setTextSize(Math.min(maxTextSize, sectionHeight * 0.9f));
    float baseline = (sectionHeight - mTextPaint.ascent() - mTextPaint.descent()) / 2;
    for (int i = 0; i < sections.length; i++) {
      canvas.drawText(sections[i].toString(), mBarRect.centerX(), mBarRect.top + i * sectionHeight + baseline,
        mTextPaint);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return isOnBar(event) || super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        mIndexing = isOnBar(event);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mIndexing) {
          mIndexing = false;
          return true;
        }
        break;
      default:
        break;
    }
    if (mIndexing) {
      jumpToSection(event.getY());
      return true;
    }
    return super.onTouchEvent(event);
  }

  private boolean isOnBar(MotionEvent event) {
    if (event.getActionMasked() != MotionEvent.ACTION_DOWN || getSections() == null) {
      return false;
    }
    updateBarRect();
    return mBarRect.contains(event.getX(), event.getY());
  }

  private void jumpToSection(float y) {
    Object[] sections = getSections();
    if (sections == null) {
      return;
    }
    int section = (int) ((y - mBarRect.top) * sections.length / mBarRect.height());
    section = Math.max(0, Math.min(sections.length - 1, section));
    int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
    setSelection(position + getHeaderViewsCount());
  }
}
