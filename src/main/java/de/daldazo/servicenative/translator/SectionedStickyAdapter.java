package de.daldazo.servicenative.translator;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Generic table adapter that supports header and display sections and delegates determination
 * of concrete string data to the implementation class.
 */
public abstract class SectionedStickyAdapter extends ResourceCursorAdapter
        implements StickyListHeadersAdapter, SectionIndexer {

    /** Typical Android layout inflater. */
    private final LayoutInflater mInflater;
    /** A list of determined section names. */
    private final String[] mSections;

    /**
     * Basic Constructor. Loads the section letters for the current language.
     *
     * @param context The current context.
     */
    public SectionedStickyAdapter(Context context) {

        // The adapter starts without a cursor; rows and headers exist only after changeCursor
        // supplies one, so getHeaderId needs a cursor set first.
        super(context, R.layout.single_line_list_item, null, 0);

        // Create the layout inflater, which may be reused.
        mInflater = LayoutInflater.from(context);

        // Create the section names.
        mSections = context.getString(R.string.translator_alphabet).split("-");
    }

    /**
     * Returns a populated array of Strings representing the various sections in the list.
     * @return The array of section headers.
     */
    @Override
    public final Object[] getSections() {
        // Returns the field itself, not a copy; the fast-scroll index shows these strings as
        // section labels.
        return mSections;
    }

    /**
     * Returns the position in the data matching the specified section index.
     * @param section  An index in the array of values from getSections().
     * @return         A position within the ListView where items in that section start.
     */
    @Override
    public final int getPositionForSection(int section) {

        // Linear scan for the first row whose header id equals the first character of the section
        // label, e.g. section "B" matches header id 66. A section with no rows gives -1, and
        // section must be a valid index into mSections.
        for (int i = 0; i < getCount(); i++) {
            if (getHeaderId(i) == this.mSections[section].charAt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the section index the given position falls under in the array returned by
     * getSections().
     * @param position The position of an item for which a section index is desired.
     * @return         A section index where the given position falls.
     */
    @Override
    public final int getSectionForPosition(int position) {
        // binarySearch expects mSections sorted in String order. A header letter not in the list
        // yields a negative insertion-point value rather than an index.
        return Arrays.binarySearch(
                this.mSections, String.valueOf((char) this.getHeaderId(position)));
    }

    /**
     * Build the header view of a given section.
     * @param position    The requested index.
     * @param convertView A null-able reusable view.
     * @param parent      The parent View.
     * @return            The header view.
     */
    @Override
    public final View getHeaderView(int position, View convertView, ViewGroup parent) {

        // Reuse the view or create a new one.
        TextView textView;
        // Only views tagged "header" are reused, so an item row handed in as convertView is never
        // cast to TextView.
        if (convertView != null && "header".equals(convertView.getTag())) {
            textView = (TextView) convertView;
        }
        else {
            textView = (TextView) this.mInflater.inflate(R.layout.list_header, parent, false);
        }

        // Set the different properties.
        textView.setText(String.valueOf((char) this.getHeaderId(position)));
        // This tag is what lets the check above recognise the view when it comes back for reuse.
        textView.setTag("header");
        TypefaceUtils.setBook(textView);

        // Return the view.
        return textView;
    }

    /**
     * Build the header of this section.
     * @param position The requested index.
     * @return         The ordinal representation of the ith letter.
     */
    @Override
    public final long getHeaderId(int position) {

        // Moves the shared adapter cursor. Code that relies on its current position must
        // reposition it afterwards.
        Cursor cursor = this.getCursor();
        cursor.moveToPosition(position);

        int index = cursor.getColumnIndex(this.getSortColumn());

        String item;
        if (index < cursor.getColumnCount()) {
            item = cursor.getString(index);
        }
        else {
            item = null;
        }

        char c;
        // Rows with a null or empty sort value are grouped under a blank header.
        if (item == null || item.equals("")) {
            c = ' ';
        }
        else {
            // Uppercasing with the default locale makes "a" and "A" share header id 65.
            c = item.substring(0, 1).toUpperCase(Locale.getDefault()).charAt(0);
        }

        // return the ordinal of the first character
        return this.greekHack(c);
    }

    /**
     * Replaces accented Greek capital letters with their unaccented counterparts so that they
     * share a section with them.
     *
     * @param oldChar The character to substitute in case it is an accented Greek letter.
     * @return        The unaccented Greek letter or the unchanged input character.
     */
    private char greekHack(char oldChar) {

        // Maps accented Greek capitals to plain ones so both share a header, e.g. U+0386 becomes
        // U+0391. Lowercase accented letters arrive here already uppercased.
        switch (oldChar) {
            case '\u0386': oldChar = '\u0391'; break;   // Alpha
            case '\u0388': oldChar = '\u0395'; break;   // Epsilon
            case '\u0389': oldChar = '\u0397'; break;   // Eta
            case '\u038A': oldChar = '\u0399'; break;   // Jota
            case '\u038C': oldChar = '\u039F'; break;   // Omikron
            case '\u038E': oldChar = '\u03A5'; break;   // Ypsilon
            case '\u038F': oldChar = '\u03A9'; break;   // Omega
        }

        // return the same or changed character
        return oldChar;
    }

    @Override
    public abstract void bindView(View view, Context context, Cursor cursor);

    /**
     * Cursor column whose first character decides the header of each row.
     */
    protected abstract String getSortColumn();
}
