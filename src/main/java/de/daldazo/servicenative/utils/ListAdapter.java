package de.daldazo.servicenative.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of objects, each shown in a view inflated from one layout.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    private final List<T> mItems = new ArrayList<T>();
    private final Context mContext;
    private final int mLayout;

    public ListAdapter(final Context context, final int layout) {
        mContext = context;
        mLayout = layout;
    }

    public void add(final T object) {
        mItems.add(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        fillView(mContext, convertView, getItem(position));
        return convertView;
    }

    /**
     * Shows the object in the view inflated from the adapter's layout.
     */
    protected abstract void fillView(Context context, View view, T object);
}
