/*
 * Base list adapter whose items live in a JSONArray; subclasses provide the views, and items can
 * only be appended or all cleared.
 */
package de.daldazo.servicenative;

import android.widget.BaseAdapter;

import org.json.JSONArray;

public abstract class JSONArrayAdapter<T> extends BaseAdapter {
    private JSONArray array = new JSONArray();

    @Override
    public int getCount() {
        return (array == null) ? 0 : array.length();
    }

    @Override
    public T getItem(final int position) {
        T res = null;

        try {
            // getItem returns null when the index is outside the array; the cast is unchecked
            // because of erasure, so a wrong type only fails at the caller.
            res = (T) array.get(position);
        } catch (Exception exc) {
        }

        return res;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean addItem(final T item) {
        boolean res = false;

        try {
            array.put(item);
            res = true;
        } catch (Exception exc) {
        }

        return res;
    }

    public void clear() {
        // Nothing notifies the list here, so callers must refresh it themselves.
        array = new JSONArray();
    }
}
