package de.daldazo.servicenative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.servicenative.font.TypefaceUtils;

import java.io.File;

/**
 * Lists recorded voice notes by their file names.
 */
public class AudioListArrayAdapter extends ArrayAdapter<File> {

    public AudioListArrayAdapter(Context context) {
        super(context, R.layout.recording_list_item, R.id.text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        String name = getItem(position).getName();
        view.setText(name.substring(0, name.lastIndexOf('.')));
        TypefaceUtils.setBook(view);
        return view;
    }
}
