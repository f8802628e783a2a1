/*
 * Stand-in for StickyListHeadersListView 1.x (a ListView): shows each section's header view
 * above the first row of that section; headers scroll with the rows. Rows keep their adapter
 * positions, each shown in a vertical LinearLayout of header (hidden within a section) and row
 * view, and getAdapter() returns the adapter given to setAdapter().
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    private ListAdapter mAdapter;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter instanceof StickyListHeadersAdapter
                ? new SectionAdapter((StickyListHeadersAdapter) adapter) : adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    private static class SectionView extends LinearLayout {

        private View mHeader;
        private View mItem;

        SectionView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setHeader(View header) {
            if (header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                detach(header);
                addView(header, 0);
                mHeader = header;
            }
        }

        void setItem(View item) {
            if (item != mItem) {
                if (mItem != null) {
                    removeView(mItem);
                }
                detach(item);
                addView(item);
                mItem = item;
            }
        }

        private static void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    private static class SectionAdapter implements ListAdapter {

        private final StickyListHeadersAdapter mDelegate;

        SectionAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionView section = convertView instanceof SectionView
                    ? (SectionView) convertView : new SectionView(parent.getContext());
            section.setItem(mDelegate.getView(position, section.mItem, parent));
            if (position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
                if (section.mHeader != null) {
                    section.mHeader.setVisibility(View.VISIBLE);
                }
                section.setHeader(mDelegate.getHeaderView(position, section.mHeader, parent));
            } else if (section.mHeader != null) {
                section.mHeader.setVisibility(View.GONE);
            }
            return section;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mDelegate.isEmpty();
        }
    }
}
