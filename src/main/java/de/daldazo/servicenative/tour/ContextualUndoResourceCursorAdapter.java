/*
 * Wraps each cursor row in a ContextualUndoView so that a swiped row shows an undo bar instead of
 * disappearing at once. getView binds the row content and chooses between the undo bar and the
 * content by comparing the row's view id with mCurrentRemovedViewId. onViewSwiped records a
 * pending removal, and a later swipe or a scroll commits it through performRemoval, which hands
 * the item to the OnDeleteListener. onUndo drops the pending state instead. setLayoutResource and
 * setUndoButtonResource must be called before the first getView, which otherwise throws.
 */
package de.daldazo.servicenative.tour;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ResourceCursorAdapter;

import net.cynelin.widgets.contextualundo.ContextualUndoAdapterInterface;
import net.cynelin.widgets.contextualundo.ContextualUndoView;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorUpdateListener;
import net.cynelin.widgets.contextualundo.UndoListener;

public abstract class ContextualUndoResourceCursorAdapter extends ResourceCursorAdapter implements UndoListener.OnUndoListener,
        ContextualUndoAdapterInterface {

    /**
     * -1 means "not set"; getView refuses to run until both resource ids have been given.
     */
    private int mLayoutResource = -1;
    private int mUndoButtonResource = -1;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Id of the row currently showing its undo bar, or -1 when there is none; mDismissView holds
     * the matching view when it is known, and clearCurrentRemovedView resets both together.
     */
    private int mCurrentRemovedViewId = -1;
    private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
    private ContextualUndoView mDismissView;

    private final Context mContext;

    /**
     * Constructor with autoRequery parament, otherwise the list will not be refreshed with the database
     */
    public ContextualUndoResourceCursorAdapter(final Context context, final int layout, final Cursor c,
            final boolean autoRequery) {
        super(context, layout, c, autoRequery);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (mLayoutResource == -1) {
            throw new IllegalStateException("Layout resource for undo views has not been set.");
        }
        if (mUndoButtonResource == -1) {
            throw new IllegalStateException("Undo button resource id has not been set.");
        }
        // The cursor is positioned first so that newView and bindView below read the row for this
        // position.
        final Cursor cursor = getCursor();
        // This adapter only hands out ContextualUndoView wrappers, so a recycled convertView is
        // cast back to one; null means a fresh wrapper is needed.
        ContextualUndoView undoView = (ContextualUndoView) convertView;

        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        if (undoView == null) {
            undoView = new ContextualUndoView(mContext, mLayoutResource);
        }
        // A recycled wrapper's existing content view is reused; only a wrapper without content
        // needs newView.
        View v = undoView.getContentView();
        if (v == null) {
            v = newView(mContext, cursor, parent);
        }
        bindView(v, mContext, cursor);

        // A new UndoListener is attached on every bind so the undo button acts on the wrapper's
        // current row.
        undoView.findViewById(mUndoButtonResource).setOnClickListener(new UndoListener(undoView, this));
        undoView.updateContentView(v);
        // The item id stored on the wrapper is the content view's id, and the pending-removal
        // checks compare against this value.
        undoView.setItemId(v.getId());
        // Recycled wrappers may still carry the offset, alpha or layout height left by a swipe, so
        // these are reset before reuse.
        restoreViewPosition(undoView);
        restoreViewDimension(undoView);
        // Example: if the row whose view id is 7 was swiped and is still pending, rebinding it
        // shows the undo bar again rather than its content.
        if (mCurrentRemovedViewId == v.getId()) {
            undoView.displayUndo();
        } else {
            undoView.displayContentView();
        }
        return undoView;
    }

    @Override
    public void onUndo() {
        clearCurrentRemovedView();
    }

    protected void clearCurrentRemovedView() {
        mCurrentRemovedViewId = -1;
        mDismissView = null;
    }

    /**
     * A swipe on a row showing content turns it into an undo bar. A swipe on a row already showing
     * its undo bar commits the pending removal.
     */
    @Override
    public void onViewSwiped(final View dismissView, final int dismissPosition) {
        if (dismissView instanceof ContextualUndoView) {
            final ContextualUndoView contextualUndoView = (ContextualUndoView) dismissView;
            if (contextualUndoView.isContentDisplayed()) {
                restoreViewPosition(contextualUndoView);
                contextualUndoView.displayUndo();
                // The earlier pending removal is committed before the new one is recorded;
                // otherwise setCurrentRemovedView would overwrite it and it would never be
                // deleted.
                removePreviousContextualUndoIfPresent();
                setCurrentRemovedView(contextualUndoView);
            } else if (mCurrentRemovedViewId != -1) {
                performRemoval(contextualUndoView);
            }
        }
    }

    @Override
    public void onListScrolled() {
        removePreviousContextualUndoIfPresent();
    }

    @Override
    public void onViewClicked(final View view, final int position) {
        // The position-based id is only the fallback; for undo wrappers the id stored in getView
        // is used so it matches mCurrentRemovedViewId.
        long id = getItemId(position);
        if (view instanceof ContextualUndoView) {
            final ContextualUndoView contextualUndoView = (ContextualUndoView) view;
            id = contextualUndoView.getItemId();
            if (mCurrentRemovedViewId == id) {
                // ignore clicks on removed views
                return;
            }
        }
        // The listener receives a null parent AdapterView.
        mOnItemClickListener.onItemClick(null, view, position, id);
    }

    /**
     * Puts a swiped view back at full opacity and zero horizontal offset.
     */
    private void restoreViewPosition(final View view) {
        view.setAlpha(1f);
        view.setTranslationX(0);
    }

    private void restoreViewDimension(final View view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(lp);
        }
    }

    public void removePreviousContextualUndoIfPresent() {
        if (mCurrentRemovedViewId != -1) {
            performRemoval(mDismissView);
        }
    }

    private void setCurrentRemovedView(final ContextualUndoView currentRemovedView) {
        mCurrentRemovedViewId = (int) currentRemovedView.getItemId();
        mDismissView = currentRemovedView;
    }

    /**
     * With no view to animate, a fresh wrapper carrying only the pending id goes straight to the
     * delete listener. Otherwise the row's height is animated from its current value down to 1
     * over 150 ms, and the listener adapter's deleteCurrentItem runs when the animation ends.
     */
    private void performRemoval(final ContextualUndoView dismissView) {
        if (dismissView == null) {
            final ContextualUndoView animationView = new ContextualUndoView(mContext, mLayoutResource);
            animationView.setItemId(mCurrentRemovedViewId);
            mOnDeleteListener.onDeleteItem(animationView);
        } else {
            final ValueAnimator animator = ValueAnimator.ofInt(dismissView.getHeight(), 1).setDuration(150);
            animator.addUpdateListener(new RemoveViewAnimatorUpdateListener(dismissView));
            animator.addListener(new RemoveViewAnimatorListenerAdapter(dismissView, mOnDeleteListener) {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    deleteCurrentItem();
                }
            });
            animator.start();
        }
        // The pending state is cleared at once, not at the end of the animation, so a swipe during
        // the animation starts a new pending removal.
        clearCurrentRemovedView();
    }

    @Override
    public void setLayoutResource(final int layoutResource) {
        mLayoutResource = layoutResource;
    }

    @Override
    public void setUndoButtonResource(final int undoButtonResource) {
        mUndoButtonResource = undoButtonResource;
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setOnDeleteListener(final RemoveViewAnimatorListenerAdapter.OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    /**
     * Both cursor overrides only delegate to ResourceCursorAdapter.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        return super.swapCursor(newCursor);
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
    	super.changeCursor(cursor);
    }
}
