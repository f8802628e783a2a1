package net.cynelin.widgets.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field whose compound drawables can be tapped. A tap on a drawable goes to the
 * {@link DrawableClickListener} and nowhere else.
 */
public class ClickableTextView extends EditText {
  private DrawableClickListener mDrawableClickListener;
  private DrawableClickListener.DrawablePosition mTouchTarget;

  public ClickableTextView(Context context) {
    super(context);
  }

  public ClickableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setDrawableClickListener(DrawableClickListener listener) {
    mDrawableClickListener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mDrawableClickListener == null) {
      return super.onTouchEvent(event);
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      mTouchTarget = findDrawable(event.getX(), event.getY());
    }
    if (mTouchTarget == null) {
      return super.onTouchEvent(event);
    }
    if (event.getActionMasked() == MotionEvent.ACTION_UP
      && findDrawable(event.getX(), event.getY()) == mTouchTarget) {
      mDrawableClickListener.onClick(mTouchTarget);
    }
    return true;
  }

  private DrawableClickListener.DrawablePosition findDrawable(float x, float y) {
    Drawable[] drawables = getCompoundDrawables();
    if (drawables[0] != null && x < getCompoundPaddingLeft()) {
      return DrawableClickListener.DrawablePosition.LEFT;
    } else if (drawables[1] != null && y < getCompoundPaddingTop()) {
      return DrawableClickListener.DrawablePosition.TOP;
    } else if (drawables[2] != null && x > getWidth() - getCompoundPaddingRight()) {
      return DrawableClickListener.DrawablePosition.RIGHT;
    } else if (drawables[3] != null && y > getHeight() - getCompoundPaddingBottom()) {
      return DrawableClickListener.DrawablePosition.BOTTOM;
    }
    return null;
  }

  public interface DrawableClickListener {
    enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

    void onClick(DrawablePosition target);
  }
}
