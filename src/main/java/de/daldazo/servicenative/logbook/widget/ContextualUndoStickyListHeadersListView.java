/*
 * Extends a sticky-header list view with swipe-to-delete undo support by keeping four undo
 * settings in fields: the row layout resource, the undo button resource, the delete listener and
 * the item click listener. Each setter stores its value and forwards it at once if the current
 * adapter implements ContextualUndoAdapterInterface. Values set before such an adapter arrives are
 * held and applied together in setAdapter. Attaching such an adapter also installs a touch
 * listener that drives the undo gestures, so the setters and setAdapter may be called in either
 * order.
 */
package de.daldazo.servicenative.logbook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import net.cynelin.widgets.R;
import net.cynelin.widgets.contextualundo.ContextualUndoAdapterInterface;
import net.cynelin.widgets.contextualundo.ContextualUndoListViewTouchListener;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;

/**
 * Simple wrapper for a StickyListHeadersListView. The list is enhanced with
 * undo functionality. The layout and undo button resources can be set from
 * XML by using the namespace called res-auto.
 */
public class ContextualUndoStickyListHeadersListView extends StickyListHeadersListView {

    /**
     * Held so setAdapter can pass them on to a later adapter; -1 marks a resource id that was
     * never given.
     */
    private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
    private int mLayoutResource = -1;
    private int mUndoButtonResource = -1;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ContextualUndoStickyListHeadersListView(Context context) {
        super(context);
    }

    public ContextualUndoStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both ids come from the ContextualUndoLayout styleable attributes in XML; an attribute
        // left out keeps the -1 default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContextualUndoLayout);
        mLayoutResource = typedArray.getResourceId(R.styleable.ContextualUndoLayout_layoutResource, -1);
        mUndoButtonResource = typedArray.getResourceId(R.styleable.ContextualUndoLayout_undoButtonResource, -1);
        // Both values are read before recycle, which releases the TypedArray for reuse.
        typedArray.recycle();
    }
    
    public void setLayoutResource(final int layoutResource) {
        mLayoutResource = layoutResource;
        // The field is updated first so the value survives an adapter change; the current adapter
        // is told only if it already implements the undo interface. The other setters follow the
        // same pattern.
        if (getAdapter() instanceof ContextualUndoAdapterInterface) {
            ContextualUndoAdapterInterface adapterInterface = (ContextualUndoAdapterInterface) getAdapter();
            if (adapterInterface != null) {
                adapterInterface.setLayoutResource(layoutResource);
            }
        }
    }

    public void setUndoButtonResource(final int undoButtonResource) {
        mUndoButtonResource = undoButtonResource;
        if (getAdapter() instanceof ContextualUndoAdapterInterface) {
            ContextualUndoAdapterInterface adapterInterface = (ContextualUndoAdapterInterface) getAdapter();
            if (adapterInterface != null) {
                adapterInterface.setUndoButtonResource(undoButtonResource);
            }
        }
    }

    public void setOnDeleteListener(final RemoveViewAnimatorListenerAdapter.OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
        if (getAdapter() instanceof ContextualUndoAdapterInterface) {
            ContextualUndoAdapterInterface adapterInterface = (ContextualUndoAdapterInterface) getAdapter();
            if (adapterInterface != null) {
                adapterInterface.setOnDeleteListener(onDeleteListener);
            }
        }
    }

    /**
     * The listener is not passed to the superclass; it reaches the list only through an
     * undo-capable adapter, here or later in setAdapter.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
        if (getAdapter() instanceof ContextualUndoAdapterInterface) {
            ContextualUndoAdapterInterface adapterInterface = (ContextualUndoAdapterInterface) getAdapter();
            if (adapterInterface != null) {
                adapterInterface.setOnItemClickListener(l);
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The base class receives the adapter first, then every stored setting is copied onto it,
        // so configuration made before or between adapters carries over.
        super.setAdapter(adapter);
        if (adapter instanceof ContextualUndoAdapterInterface) {
            ContextualUndoAdapterInterface adapterInterface = (ContextualUndoAdapterInterface) adapter;
            adapterInterface.setLayoutResource(mLayoutResource);
            adapterInterface.setUndoButtonResource(mUndoButtonResource);
            adapterInterface.setOnDeleteListener(mOnDeleteListener);
            adapterInterface.setOnItemClickListener(mOnItemClickListener);
            
            // Each call with an undo-capable adapter installs a new touch listener bound to this
            // view and that adapter, replacing the previous one.
            init(adapterInterface);
        }
    }

    private void init(ContextualUndoAdapterInterface adapter) {
        ContextualUndoListViewTouchListener touchListener =
                new ContextualUndoListViewTouchListener(this, adapter);
        setOnTouchListener(touchListener);
    }
}
