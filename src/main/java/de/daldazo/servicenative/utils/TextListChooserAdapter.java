package de.daldazo.servicenative.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Text rows for a chooser dialog; the item id of a row is the action id it was added with.
 */
public class TextListChooserAdapter extends ListAdapter<TextListChooserAdapter.Entry> {

    static class Entry {

        private final String mLabel;
        private final int mId;

        Entry(final String label, final int id) {
            mLabel = label;
            mId = id;
        }
    }

    public TextListChooserAdapter(final Context context) {
        super(context, android.R.layout.select_dialog_item);
    }

    public void add(final String label, final int id) {
        add(new Entry(label, id));
    }

    @Override
    public long getItemId(final int position) {
        return getItem(position).mId;
    }

    @Override
    protected void fillView(final Context context, final View view, final Entry object) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(object.mLabel);
    }
}
