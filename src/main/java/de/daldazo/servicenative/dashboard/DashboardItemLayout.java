/*
 * Shows one dashboard row of up to three menu-item views and lets the user reorder them by drag
 * and drop. A long press hides the pressed item in place and records its slot in mDummyIndex, then
 * starts a platform drag. The drag events then move, create or remove an invisible slot child that
 * mDummyIndex tracks. DashboardDragSystem is asked to make room in other rows and holds the drag
 * source and the dragged item. A drop replaces the slot with a new view built from the clip data,
 * and a drag end removes any slot left over. setDragSystem must be called before any long press or
 * drag reaches this row.
 */
package de.daldazo.servicenative.dashboard;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.WeightUpdateListener;
import de.daldazo.servicenative.dashboard.menu.MenuItem;
import de.daldazo.servicenative.font.TypefaceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardItemLayout extends LinearLayout implements View.OnLongClickListener {

    /**
     * Capacity is checked against visible children when a drag enters; a full row makes room by
     * displacing an item instead of adding a placeholder.
     */
    private static final int MAX_CHILD_COUNT = 3;
    public static final long ANIMATION_DURATION = 200L;
    /**
     * Index of the pending slot (placeholder, hidden dragged item or targeted item) in this row,
     * or -1 when there is none; every drag handler reads or resets it, so it must stay in step
     * with the children.
     */
    private int mDummyIndex = -1;
    private LayoutInflater mInflater;
    private DashboardDragSystem mDragSystem;

    public DashboardItemLayout(Context context) {
        super(context);
    }

    public DashboardItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Untagged children, such as placeholders and the item being dragged (its tag is cleared on
     * long press), are skipped, so only real items are serialised, in row order.
     */
    public String getIdsAsJSONString() {
        JSONArray items = new JSONArray();
        for( int i=0; i<getChildCount(); i++) {
            MenuItem item = (MenuItem) getChildAt(i).getTag();
            if( item != null ) {
                JSONObject jsonItem = item.toJSONObject();
                items.put( jsonItem );
            }
        }
        return items.toString();
    }

    /**
     * Returning true for DRAG_STARTED keeps this view receiving the rest of the drag's events.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        switch( event.getAction() ) {
            case DragEvent.ACTION_DRAG_STARTED:
                return handleDragStarted(event);

            case DragEvent.ACTION_DRAG_ENDED:
                return handleDragEnd(event);

            case DragEvent.ACTION_DRAG_ENTERED:
                return handleDragEnter(event);

            case DragEvent.ACTION_DRAG_EXITED:
                return handleDragExit(event);

            case DragEvent.ACTION_DRAG_LOCATION:
                return handleDragLocation(event);

            case DragEvent.ACTION_DROP:
                return handleDrop(event);

        }

        return true;
    }

    private boolean handleDragStarted(DragEvent event) {
        return true;
    }

    /**
     * With free capacity the row is split into numVisible+1 equal sections, and a placeholder is
     * inserted under the pointer, or the existing one is reused. For example, a width of 300 with
     * two visible items gives sections of 100, so x=150 yields index 1. A full row instead asks
     * the drag system to move the item under the pointer elsewhere; if that fails, that item
     * itself becomes the slot.
     */
    private boolean handleDragEnter(DragEvent event) {
        int numVisible = getVisibleChildCount();
        if( numVisible < MAX_CHILD_COUNT ) {
            int entryIndex = calcIndexFromX( numVisible+1, event.getX());

            View dummyView;
            if( mDummyIndex == -1 ) {
                dummyView = new RelativeLayout( getContext() );
                dummyView.setVisibility( INVISIBLE );
                addView(dummyView, entryIndex);
                mDummyIndex = entryIndex;
            }
            else
                dummyView = getChildAt(mDummyIndex);

            LayoutParams params = (LayoutParams) dummyView.getLayoutParams();
            // The grow animation runs only while the placeholder has no weight yet, so re-entering
            // while it is already expanded does not restart it.
            if( params == null || params.weight == 0 ) {
                ValueAnimator anim = ValueAnimator.ofFloat( 0.0f, 1.0f );
                anim.addUpdateListener( new WeightUpdateListener( dummyView ));
                anim.setDuration( ANIMATION_DURATION );
                anim.setInterpolator(new AccelerateInterpolator());
                anim.start();
            }
        }
        else {
            int entryIndex = calcIndexFromX(numVisible, event.getX());
            View view = getChildAt(entryIndex);

            // If the item under the pointer is placed elsewhere, a placeholder with weight 1 fills
            // its slot at once, without animation.
            if( mDragSystem.findAnotherPlace( this, view ) ) {
                LayoutParams params = new LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1 );
                View dummyView = new RelativeLayout( getContext() );
                dummyView.setVisibility( INVISIBLE );
                addView( dummyView, entryIndex, params );
                mDummyIndex = entryIndex;
            }
            else {
                // Otherwise the targeted item becomes the slot: a sticky one only gives haptic
                // feedback, and any other shrinks to zero to show it will be replaced.
                MenuItem item = (MenuItem) view.getTag();
                if( item.isSticky() ) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                else {
                    view.animate().scaleX(0.0f).scaleY(0.0f)
                            .setDuration(ANIMATION_DURATION)
                            .setInterpolator(new AccelerateInterpolator());
                }

                mDummyIndex = entryIndex;
            }
        }

        return false;
    }

    /**
     * A targeted real item is grown back with an overshoot and the slot is forgotten. An untagged
     * slot (placeholder or hidden dragged item) keeps its index when removal is enabled: its
     * children are hidden and its weight is animated from 1 to 0. A later enter can then reuse it,
     * and handleDragEnd removes it.
     */
    private boolean handleDragExit(DragEvent event) {
        if( mDummyIndex != -1 ) {
            View view = getChildAt(mDummyIndex);
            if( view.getTag() != null ) {
                view.animate().scaleX( 1 ).scaleY( 1 )
                        .setDuration( ANIMATION_DURATION )
                        .setInterpolator( new OvershootInterpolator() );
                mDummyIndex = -1;
            }
            else if( getResources().getBoolean(R.bool.dashboard_remove_enabled) ) {
                ViewGroup parent = (ViewGroup) view;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    child.setVisibility(GONE);
                }

                ValueAnimator anim = ValueAnimator.ofFloat( 1.0f, 0.0f );
                anim.addUpdateListener(new WeightUpdateListener( view ));
                anim.setDuration(ANIMATION_DURATION);
                anim.setInterpolator(new AccelerateInterpolator());

                anim.start();
            }
        }

        return true;
    }

    /**
     * All children, the slot included, form the sections here; for example, three children across
     * 300 px with x=250 give index 2. The method returns true only when the slot actually moved.
     */
    private boolean handleDragLocation(DragEvent event) {
        boolean changed = false;
        if( getChildCount() > 1 && mDummyIndex != -1 ) {
            int index = calcIndexFromX(getChildCount(), event.getX());
            if( mDummyIndex != index ) {
                switchItems( mDummyIndex, index);
                mDummyIndex = index;
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Dropping onto a sticky slot changes nothing. Otherwise the slot becomes a view built from
     * the clip data, and the drag system's tag is cleared so the source row's handleDragEnd
     * removes its hidden original instead of restoring it.
     */
    private boolean handleDrop(DragEvent event) {
        if( mDummyIndex == -1 )
            return false;

        View dummy = getChildAt(mDummyIndex);
        if( dummy.getTag() == null || !((MenuItem)dummy.getTag()).isSticky() ) {
            removeView(dummy);

            ClipData clipData = event.getClipData();
            MenuItem item = MenuItem.fromClipData(getContext(), clipData);
            View view = createItemView(item);

            addView(view, mDummyIndex);
            mDragSystem.setTag(null);
        }
        mDummyIndex = -1;

        return true;
    }

    /**
     * Runs in every row when a drag finishes. A leftover slot is removed when removal is enabled,
     * when this row is not the source, or when the item was already dropped. Only the source row,
     * with removal disabled and no drop, puts a new view of the dragged item back in its old slot.
     */
    private boolean handleDragEnd(DragEvent event) {
        if( mDummyIndex != -1 ) {
            if( getResources().getBoolean(R.bool.dashboard_remove_enabled) || mDragSystem.getDragSource() != this || mDragSystem.getTag() == null ) {
                removeViewAt( mDummyIndex );
            }
            else {
                View view = createItemView( (MenuItem) mDragSystem.getTag());
                removeViewAt( mDummyIndex );
                addView(view, mDummyIndex);
            }
            mDummyIndex = -1;
        }
        if( mDragSystem.getDragSource() == this )
            mDragSystem.setDragSource( null );
        return false;
    }

    /**
     * Placeholders and the hidden dragged item are INVISIBLE, so they are left out of the count.
     */
    private int getVisibleChildCount() {
        int numVisible = 0;
        for( int i=0; i<getChildCount(); i++ )
            if( getChildAt(i).getVisibility() == VISIBLE )
                numVisible++;
        return numVisible;
    }

    /**
     * Splits the width into numSections equal parts and steps section ends until one reaches x; an
     * x up to the first end gives 0, and numSections 0 returns 0.
     */
    private int calcIndexFromX(int numSections, float x) {
        int index = 0;
        if( numSections == 0 )
            return 0;

        float sectionWidth = (float) getWidth() / numSections;
        float sectionEnd = sectionWidth;
        while( sectionEnd < x ) {
            sectionEnd += sectionWidth;
            index++;
        }

        return index;
    }

    /**
     * When the slot still holds a tagged item, nothing moves: the item at toIndex becomes the new
     * target (a sticky one only gives haptic feedback, others shrink) and the old one grows back.
     * An untagged slot is moved instead: it is re-added at toIndex, and on the next pre-draw every
     * child slides from its old left edge to its new one.
     */
    private void switchItems(int fromIndex, int toIndex ) {
        View fromView = getChildAt(fromIndex);
        View toView = getChildAt(toIndex);

        if( fromView == null )
            return;

        if( fromView.getTag() != null ) {
            if( toView.getTag() != null && ((MenuItem)toView.getTag()).isSticky()) {
                toView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            else {
                toView.animate().scaleX(0.0f).scaleY(0.0f)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(new AccelerateInterpolator());
            }

            fromView.animate().scaleX(1.0f).scaleY( 1.0f )
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new OvershootInterpolator());
        }
        else {
            // Left edges must be captured before the reorder, because the pre-draw listener only
            // sees the new layout.
            final HashMap<View, Integer> xBefore = new HashMap<View, Integer>();
            for (int i = 0; i < getChildCount(); i++) {
                xBefore.put(getChildAt(i), getChildAt(i).getLeft());
            }

            getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Only needed for the first layout pass after the move.
                    getViewTreeObserver().removeOnPreDrawListener( this );

                    // Animate each child from its previous position to its new one
                    for (int i=0; i < getChildCount(); i++) {
                        final View child = getChildAt(i);
                        int xAfter = child.getLeft();
                        // Old left minus new left; for example, a child moving from 100 to 200
                        // starts offset by -100 and slides to 0.
                        int deltaX = xBefore.get(child) - xAfter;
                        child.setTranslationX(deltaX);
                        child.animate().translationX(0).setInterpolator(new AccelerateInterpolator()).setDuration(ANIMATION_DURATION);
                    }

                    return true;
                }
            });

            removeViewAt(fromIndex);
            addView(fromView, toIndex);
        }
    }

    public void addItems(List<MenuItem> items) {
        for( MenuItem item : items )
            addView( createItemView( item ) );
    }

    /**
     * The MenuItem tag is what the drag code uses to tell real items from placeholders. Zero width
     * with weight 1 makes items share the row equally. A tap on the icon starts the item's
     * activity, and a long press starts a drag through this row.
     */
    private View createItemView(final MenuItem item) {
        if( mInflater == null )
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.dashboard_item, null);
        view.setTag(item);

        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

        view.setLayoutParams(params);

        TextView tv = (TextView) view.findViewById(R.id.grid_item_text);
        tv.setText(item.getTitle());
        TypefaceUtils.setSemibold(tv);

        ImageView iv = (ImageView) view.findViewById(R.id.grid_item_image);
        iv.setImageResource(item.getDashIconResource());

        iv.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                item.startActivity( getContext() );
            }
        });

        iv.setOnLongClickListener(this);

        return view;
    }

    /**
     * Ignored while a slot is pending. The drag starts first because startDrag reads the item's
     * tag; only then is the item hidden, untagged and recorded as the slot.
     */
    @Override
    public boolean onLongClick(View view) {
        if( mDummyIndex == -1 ) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            ViewGroup parent = (ViewGroup) view.getParent();
            startDrag(parent);

            parent.setVisibility(View.INVISIBLE);
            parent.setTag(null);
            mDummyIndex = getChildIndex(parent);
        }

        return true;
    }

    private void startDrag(View view) {
        MenuItem item = (MenuItem) view.getTag();
        ClipData data = item.createClipData();
        DashboardItemShadowBuilder shadow = new DashboardItemShadowBuilder(getContext(), item.getDashIconResource());

        // The item view's parent is this row, which is recorded as the drag source.
        mDragSystem.setDragSource((View) view.getParent());
        mDragSystem.setTag(view.getTag());
        view.startDrag(data, shadow, null, 0);
    }


    private int getChildIndex(View parent) {
        for( int i=0; i<getChildCount(); i++) {
            if( getChildAt(i) == parent )
                return i;
        }
        return -1;
    }

    public void setDragSystem(DashboardDragSystem dragSystem) {
        mDragSystem = dragSystem;
    }

    /**
     * Moves a view from another row into this one, in place of the pending slot if there is one
     * and appended otherwise, and rebinds its long press to this row; returns false when the
     * parent is this row itself.
     */
    public boolean takeOver(ViewGroup parent, View view) {
        if( parent == this )
            return false;

        parent.removeView(view);
        if( mDummyIndex == -1 )
            addView(view);
        else {
            removeViewAt(mDummyIndex);
            addView(view, mDummyIndex);
            mDummyIndex = -1;
        }
        view.findViewById(R.id.grid_item_image).setOnLongClickListener(this);

        return true;
    }
}
