/*
 * Draws a dashboard item's drag shadow as a square of dashboard_icon_size pixels, painting the
 * normal button background first and the item's icon over it. The touch point is the square's
 * centre, so the shadow is centred under the finger.
 */
package de.daldazo.servicenative.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import de.daldazo.servicenative.R;

public class DashboardItemShadowBuilder extends View.DragShadowBuilder {

    private final int mSize;
    private final int mResId;
    private final Context mContext;

    public DashboardItemShadowBuilder(Context context, int resId) {
        super();

        mContext = context;
        mResId = resId;
        mSize = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_icon_size);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
        shadowSize.set(mSize, mSize );
        touchPoint.set( mSize/2, mSize/2 );
    }

    @Override
    public void onDrawShadow(Canvas canvas ) {
        // Both drawables are fetched on each draw and stretched to the full square.
        Drawable bg = mContext.getResources().getDrawable(R.drawable.dash_button_normal);
        bg.setBounds(0, 0, mSize, mSize);
        bg.draw(canvas);

        Drawable fg = mContext.getResources().getDrawable( mResId );
        fg.setBounds( 0, 0, mSize, mSize );
        fg.draw( canvas );
    }

}
