/*
 * Shared registry that links the dashboard layouts and overlay during drags: each registered
 * layout gets a back-reference, and the system holds the current drag source view plus an
 * arbitrary tag.
 */
package de.daldazo.servicenative.dashboard;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DashboardDragSystem {

    List<DashboardItemLayout> mLayouts = new ArrayList<DashboardItemLayout>();
    private DashboardOverlay mDashboardOverlay;
    private View mDragSource;
    private Object mTag;

    /**
     * Succeeds only when the drag source is a registered layout whose takeOver accepts the view
     * from oldParent. The view's window position is read before the move so the overlay can
     * animate it from there, and oldParent then becomes the new drag source.
     */
    public boolean findAnotherPlace(ViewGroup oldParent, View view) {
        if (mDragSource == null || !mLayouts.contains(mDragSource)) {
            return false;
        }

        int[] loc = new int[]{0, 0};
        view.getLocationInWindow(loc);

        for (DashboardItemLayout layout : mLayouts) {
            if (layout == mDragSource && layout.takeOver(oldParent, view)) {
                mDashboardOverlay.animateIntoPlace(view, loc[0], loc[1]);
                mDragSource = oldParent;
                return true;
            }
        }
        return false;
    }

    public void registerLayout(DashboardItemLayout layout) {
        // Duplicates are kept out of the list, but the layout's drag system is set again on every
        // call.
        if (!mLayouts.contains(layout)) {
            mLayouts.add(layout);
        }
        layout.setDragSystem(this);
    }

    public void setDragSource(View source) {
        mDragSource = source;
    }

    public View getDragSource() {
        return mDragSource;
    }

    public void registerOverlay(DashboardOverlay dashboardOverlay) {
        mDashboardOverlay = dashboardOverlay;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
