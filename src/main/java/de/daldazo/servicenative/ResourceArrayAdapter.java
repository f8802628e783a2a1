package de.daldazo.servicenative;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over the texts of an array resource.
 */
public class ResourceArrayAdapter extends ArrayAdapter<CharSequence> {

    public ResourceArrayAdapter(final Context context, final int arrayRes) {
        super(context, android.R.layout.simple_spinner_item, context.getResources().getTextArray(arrayRes));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
