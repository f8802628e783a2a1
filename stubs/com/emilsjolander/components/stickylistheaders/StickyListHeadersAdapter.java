/*
 * Stand-in for StickyListHeadersListView 1.x's StickyListHeadersAdapter: a list adapter that
 * also gives each row's section header.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
