package de.daldazo.servicenative.wizard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.daldazo.servicenative.utils.Utils;

/**
 * A full screen coach mark: a coloured layer with a transparent round hole over the element it
 * explains, and a hint layout on top.
 */
public class Overlay extends FrameLayout {

    private final Paint mPunchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mColor = Color.TRANSPARENT;
    private float mRadius;
    private float mCenterX;
    private float mCenterY;
    private Bitmap mLayer;

    private Overlay(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        mPunchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static Builder create(Activity activity) {
        return new Builder(activity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mLayer = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayer == null) {
            return;
        }
        mLayer.eraseColor(mColor);
        if (mRadius > 0) {
            new Canvas(mLayer).drawCircle(mCenterX, mCenterY, mRadius, mPunchPaint);
        }
        canvas.drawBitmap(mLayer, 0, 0, null);
    }

    public static class Builder {

        private final Activity mActivity;
        private final Overlay mOverlay;

        private Builder(Activity activity) {
            mActivity = activity;
            mOverlay = new Overlay(activity);
        }

        public Builder color(int color) {
            mOverlay.mColor = color;
            return this;
        }

        public Builder layout(int layoutResId) {
            LayoutInflater.from(mActivity).inflate(layoutResId, mOverlay, true);
            return this;
        }

        /**
         * Cuts a transparent circle into the overlay; all values in dp.
         */
        public Builder punch(int radius, int centerX, int centerY) {
            mOverlay.mRadius = Utils.dipToPx(mActivity, radius);
            mOverlay.mCenterX = Utils.dipToPx(mActivity, centerX);
            mOverlay.mCenterY = Utils.dipToPx(mActivity, centerY);
            return this;
        }

        public View build() {
            mOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mOverlay;
        }
    }
}
