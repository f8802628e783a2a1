/*
 * Feeds a list of MenuItem objects to a list view, binding each row to a single TextView that
 * shows the item's icon on the left, its title in semibold, and a darker selector background for
 * indented entries. Rows are recycled by the list, so every property is set again each time a row
 * is bound.
 */
package de.daldazo.servicenative.dashboard.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private static final int PADDAING = 10;

    private Context mContext;
    private final int mIndentStep;
    private LayoutInflater mInflater;
    private List<MenuItem> mMenuItems = new ArrayList<MenuItem>();

    public MenuAdapter(Context context, List<MenuItem> menuItems) {
        this.mContext = context;
        this.mMenuItems = menuItems;
        this.mInflater = LayoutInflater.from(context);
        this.mIndentStep = this.mContext.getResources().getDimensionPixelSize(R.dimen.menu_indent_step);
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mMenuItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the hash of the item's string id, so it follows the item rather than its
        // position in the list.
        return mMenuItems.get(position).getId().hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // Inflated without attaching it to the parent; the layout's root must be a TextView,
            // because the row is cast to one below.
            view = mInflater.inflate(R.layout.main_menu_item, viewGroup, false);
            view.setHapticFeedbackEnabled(true);
        }

        MenuItem menuItem = (MenuItem) getItem(i);

        // Set menu icon
        TextView textView = (TextView) view;
        textView.setCompoundDrawablesWithIntrinsicBounds(menuItem.getMenuIconResource(), 0, 0, 0);
        textView.setCompoundDrawablePadding(12);

        // Set menu title
        textView.setText(menuItem.getTitle());

        // The background is set in both branches because a recycled row may still carry the
        // previous item's selector.
        if (menuItem.getIndent() > 0) {
            textView.setBackgroundResource(R.drawable.menu_selector_background_dark);
        } else {
            textView.setBackgroundResource(R.drawable.menu_selector_background);
        }

        TypefaceUtils.setSemibold(textView);

        return view;
    }

}
