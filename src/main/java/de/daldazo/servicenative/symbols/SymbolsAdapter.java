package de.daldazo.servicenative.symbols;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

/**
 * 
 * Shows the icon and title of each symbol in the grid.
 * 
 */
public class SymbolsAdapter extends ArrayAdapter<Symbol>
{
	public SymbolsAdapter(Context context)
	{
		super(context, R.layout.symbols_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.symbols_item, parent, false);
		}
		Symbol symbol = getItem(position);
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(symbol.getTitle());
		TypefaceUtils.setBook(title);
		if (symbol.getUrl() != null)
			Pablo.with(getContext()).load(symbol.getUrl()).into((ImageView)view.findViewById(R.id.icon));
		else {
			Pablo.with(getContext()).cancelRequest((ImageView)view.findViewById(R.id.icon));
			((ImageView)view.findViewById(R.id.icon)).setImageDrawable(null);
		}
		return view;
	}
}
