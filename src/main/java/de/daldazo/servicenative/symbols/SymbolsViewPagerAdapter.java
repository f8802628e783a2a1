/*
 * Supplies one detail page per Symbol in the list given to setValues. Each page inflates
 * symbol_details and fills the title, subtitle and description, plus the icon through Pablo when a
 * URL is set. Pages are the views themselves, so isViewFromObject compares identity and
 * destroyItem removes that same view. Each page's nearest-dealer button calls back into this
 * adapter, which starts DealerSearchActivity from the stored context.
 */
package de.daldazo.servicenative.symbols;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.font.TypefaceUtils;

import java.util.ArrayList;

public class SymbolsViewPagerAdapter extends PagerAdapter implements View.OnClickListener
{

	private Context mContext;
	/**
	 * Null until setValues is first called; getCount treats null as zero pages.
	 */
	private ArrayList<Symbol> mSymbols;

	public SymbolsViewPagerAdapter(Context context)
	{
		mContext = context;
	}

	public void setValues(ArrayList<Symbol> symbols)
	{
		mSymbols = symbols;
		// Makes the pager query getItemPosition again, which rebuilds every page.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSymbols != null ? mSymbols.size() : 0;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// The pages are rebuilt when the values change, so the first page is not kept stale.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = null;

		// A position past the end of the list returns null and adds no view.
		if (position < mSymbols.size())
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false and added below, so the same view is both in the
			// container and returned as the page key.
			view = inflater.inflate(R.layout.symbol_details, container, false);

			Symbol symbol = mSymbols.get(position);
			String title = symbol.getTitle();
			String subtitle = symbol.getSubtitle();
			String description = symbol.getDescription();
			String url = symbol.getUrl();

			TextView titleTV = (TextView)view.findViewById(R.id.title);
			titleTV.setText(title);
			TextView subtitleTV = (TextView)view.findViewById(R.id.subtitle);
			subtitleTV.setText(subtitle);
			TextView descriptionTV = (TextView)view.findViewById(R.id.description);
			descriptionTV.setText(description);

			// The icon is only loaded when a URL is set; without one the image view is left as
			// inflated.
			if (url != null)
				Pablo.with(mContext).load(url).into((ImageView)view.findViewById(R.id.icon));

			TextView hintTV = (TextView)view.findViewById(R.id.hint);
			Button dealerBtn = (Button)view.findViewById(R.id.nearestDealerButton);
			// The adapter, not the activity, handles the button on every page.
			dealerBtn.setOnClickListener(this);
			TypefaceUtils.setBook(titleTV, subtitleTV, descriptionTV, hintTV);
			TypefaceUtils.setSemibold(dealerBtn);

			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View view = (View)object;
		container.removeView(view);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.nearestDealerButton:
				onNearestDealerButtonClick();
				break;

			default:
				break;
		}
	}
    
    private void onNearestDealerButtonClick()
    {
        Intent intent = new Intent(mContext, DealerSearchActivity.class);
        intent.putExtra(DealerSearchActivity.EXTRA_KEY_ZOOM_TO_NEAREST, true);
        // mContext is the activity passed to the constructor, so the new activity starts in the
        // same task.
        mContext.startActivity(intent);
    }
}
