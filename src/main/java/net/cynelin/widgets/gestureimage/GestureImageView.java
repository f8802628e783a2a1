package net.cynelin.widgets.gestureimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with a pinch or a double tap and pans the zoomed image. It leaves
 * horizontal swipes to its parent (e.g. a ViewPager) while the image is not zoomed or its edge
 * is reached.
 */
public class GestureImageView extends ImageView {
  private static final float MAX_ZOOM = 4f;
  private static final float DOUBLE_TAP_ZOOM = 2.5f;
  private final Matrix mMatrix = new Matrix();
  private final RectF mRect = new RectF();
  private final float[] mValues = new float[9];
  private ScaleGestureDetector mScaleDetector;
  private GestureDetector mGestures;
  private float mFitScale = 1f;

  public GestureImageView(Context context) {
    this(context, null);
  }

  public GestureImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.MATRIX);
    mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
      }
    });
    mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mMatrix.postTranslate(-distanceX, -distanceY);
        fixTranslation();
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        if (isZoomed()) {
          fitImage();
        } else {
          zoom(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
        }
        return true;
      }
    });
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    fitImage();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    fitImage();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    fitImage();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    fitImage();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mScaleDetector.onTouchEvent(event);
    if (event.getPointerCount() > 1 && getParent() != null) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
    if (!mScaleDetector.isInProgress()) {
      mGestures.onTouchEvent(event);
    }
    return true;
  }

  /**
   * A parent pager asks this before it takes a horizontal swipe.
   */
  @Override
  public boolean canScrollHorizontally(int direction) {
    if (!isZoomed() || !updateImageRect()) {
      return false;
    }
    return direction > 0 ? mRect.right > getWidth() + 1 : mRect.left < -1;
  }

  private boolean isZoomed() {
    return getScale() > mFitScale * 1.01f;
  }

  private float getScale() {
    mMatrix.getValues(mValues);
    return mValues[Matrix.MSCALE_X];
  }

  private boolean updateImageRect() {
    Drawable drawable = getDrawable();
    if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
      return false;
    }
    mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    mMatrix.mapRect(mRect);
    return true;
  }

  private void fitImage() {
    Drawable drawable = getDrawable();
    // called from the super constructor too, before the fields are set
    if (mScaleDetector == null || drawable == null || getWidth() == 0 || getHeight() == 0
      || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
      return;
    }
    mFitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
      (float) getHeight() / drawable.getIntrinsicHeight());
    mMatrix.setScale(mFitScale, mFitScale);
    fixTranslation();
  }

  private void zoom(float factor, float focusX, float focusY) {
    float scale = getScale();
    float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * factor));
    mMatrix.postScale(target / scale, target / scale, focusX, focusY);
    fixTranslation();
  }

  /**
   * Centres the image where it is smaller than the view and keeps its edges at the view's
   * edges where it is larger.
   */
  private void fixTranslation() {
    if (updateImageRect()) {
      float dx = 0;
      float dy = 0;
      if (mRect.width() <= getWidth()) {
        dx = (getWidth() - mRect.width()) / 2 - mRect.left;
      } else if (mRect.left > 0) {
        dx = -mRect.left;
      } else if (mRect.right < getWidth()) {
        dx = getWidth() - mRect.right;
      }
      if (mRect.height() <= getHeight()) {
        dy = (getHeight() - mRect.height()) / 2 - mRect.top;
      } else if (mRect.top > 0) {
        dy = -mRect.top;
      } else if (mRect.bottom < getHeight()) {
        dy = getHeight() - mRect.bottom;
      }
      mMatrix.postTranslate(dx, dy);
    }
    setImageMatrix(mMatrix);
  }
}
