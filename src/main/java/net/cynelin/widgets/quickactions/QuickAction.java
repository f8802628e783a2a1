package net.cynelin.widgets.quickactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of action items shown next to an anchor view. A tap on an item tells the
 * listener its action id and closes the popup.
 */
public class QuickAction {
  private static final int BACKGROUND_COLOR = 0xEE303030;
  private final Context mContext;
  private final PopupWindow mWindow;
  private final LinearLayout mTrack;
  private final int mPadding;
  private Typeface mTypeface;
  private OnActionItemClickListener mOnActionItemClickListener;

  public QuickAction(Context context) {
    this(context, LinearLayout.VERTICAL);
  }

  protected QuickAction(Context context, int orientation) {
    mContext = context;
    mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
      context.getResources().getDisplayMetrics());
    mTrack = new LinearLayout(context);
    mTrack.setOrientation(orientation);
    mTrack.setPadding(mPadding, mPadding, mPadding, mPadding);
    mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    mWindow.setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
    mWindow.setOutsideTouchable(true);
  }

  public void setTypeface(Typeface typeface) {
    mTypeface = typeface;
  }

  public void setOnActionItemClickListener(OnActionItemClickListener listener) {
    mOnActionItemClickListener = listener;
  }

  public void addActionItem(final ActionItem item) {
    final int pos = mTrack.getChildCount();
    TextView view = new TextView(mContext);
    view.setText(item.getTitle());
    view.setTextColor(Color.WHITE);
    view.setTypeface(mTypeface);
    view.setGravity(Gravity.CENTER);
    view.setPadding(mPadding, mPadding, mPadding, mPadding);
    view.setCompoundDrawablePadding(mPadding / 2);
    if (mTrack.getOrientation() == LinearLayout.HORIZONTAL) {
      view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
    } else {
      view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOnActionItemClickListener != null) {
          mOnActionItemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
        }
        dismiss();
      }
    });
    mTrack.addView(view);
  }

  /**
   * Shows the popup below the anchor, or above it where there is no room below.
   */
  public void show(View anchor) {
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
      location[1] + anchor.getHeight());
    mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int width = mTrack.getMeasuredWidth();
    int height = mTrack.getMeasuredHeight();
    int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
    int x = Math.max(0, Math.min(screenWidth - width, anchorRect.centerX() - width / 2));
    int y = anchorRect.bottom + height <= screenHeight ? anchorRect.bottom : Math.max(0, anchorRect.top - height);
    mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
  }

  public void dismiss() {
    mWindow.dismiss();
  }

  public interface OnActionItemClickListener {
    void onItemClick(QuickAction source, int pos, int actionId);
  }
}
