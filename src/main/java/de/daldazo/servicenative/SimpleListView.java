/*
 * LinearLayout that adds a child view for every adapter item, with no scrolling or recycling. It
 * rebuilds its children whenever the adapter reports a change. Item clicks are forwarded to an
 * AdapterView-style listener.
 */
package de.daldazo.servicenative;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class SimpleListView extends LinearLayout {
    BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;

    public SimpleListView(Context context) {
        this(context, null);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers an observer on the adapter, so calling this repeatedly stacks observers; a null
     * adapter fails at registration.
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                refresh();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                refresh();
            }

        });
        refresh();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Drops surplus trailing children, rebinds existing ones and appends new ones. Example: 5
     * children and 3 items removes two, then rebinds children 0 to 2.
     */
    private void refresh() {
        if (mAdapter == null) {
            removeAllViews();
        } else {
            while (mAdapter.getCount() < getChildCount())
                removeViewAt(getChildCount() - 1);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (getChildCount() > i) {
                    View view = getChildAt(i);
                    // The view returned here is discarded, so the adapter must update the passed
                    // convertView in place.
                    mAdapter.getView(i, view, this);
                } else {
                    // Click listeners are attached only when a child is created, with its position
                    // captured at that time.
                    final int position = i;
                    View view = mAdapter.getView(position, null, this);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClicked(v, position);
                        }
                    });
                    addView(view);
                }
            }
        }
    }

    protected void onItemClicked(View v, int position) {
        if (mListener != null) {
            long id = mAdapter.getItemId(position);
            // The parent argument is null because this layout is not an AdapterView.
            mListener.onItemClick(null, v, position, id);
        }
    }
}
