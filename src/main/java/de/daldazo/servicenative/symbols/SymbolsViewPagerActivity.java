/*
 * Pages through symbol details, starting with a single page built from the intent extras so
 * something shows at once. firstLoad fills mSymbols and the adapter synchronously in onCreate.
 * LoadSymbols then runs updateSymbols off the main thread to rebuild mSymbols from the
 * SP_KEY_SYMBOLS preference. onPostExecute calls updateContent, which hands that list to the
 * adapter and jumps to the tapped position. The task is cancelled in onDestroy, and a cancelled
 * AsyncTask does not call onPostExecute.
 */
package de.daldazo.servicenative.symbols;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * Displays a ViewPager for symbols.
 * 
 */
public class SymbolsViewPagerActivity extends BaseActivity implements View.OnClickListener
{

	private ViewPager viewPager;
	private SymbolsViewPagerAdapter mAdapter;
	private SharedPreferences mPrefs;
	private ArrayList<Symbol> mSymbols;
	/**
	 * Kept only so that onDestroy can cancel the load.
	 */
	private AsyncTask<?, ?, ?> mLoadSymbols;
	private int mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symbols_view_pager);
		mActionBar.setTitle(R.string.symbols_title);

		mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

		viewPager = (ViewPager)findViewById(R.id.viewPager);
		mAdapter = new SymbolsViewPagerAdapter(this);
		viewPager.setAdapter(mAdapter);
		firstLoad();
		mLoadSymbols = new LoadSymbols().execute();
	}

	private void updateContent()
	{
		// Replaces the single first-load page with the full list. The adapter's POSITION_NONE
		// makes the pager rebuild every page.
		mAdapter.setValues(mSymbols);
		mPosition = getIntent().getIntExtra(SymbolsActivity.EXTRA_KEY_POSITION, 0);
		// Without smooth scrolling, the pager lands directly on the tapped symbol; a missing extra
		// means page 0.
		viewPager.setCurrentItem(mPosition, false);
	}

	private void firstLoad()
	{
		Symbol symbol = new Symbol();
		String title = getIntent().getStringExtra(SymbolsActivity.EXTRA_KEY_TITLE);
		String subtitle = getIntent().getStringExtra(SymbolsActivity.EXTRA_KEY_SUBTITLE);
		String description = getIntent().getStringExtra(SymbolsActivity.EXTRA_KEY_DESCRIPTION);
		String url = getIntent().getStringExtra(SymbolsActivity.EXTRA_KEY_URL);

		symbol.setTitle(title);
		symbol.setSubtitle(subtitle);
		symbol.setDescription(description);
		symbol.setUrl(url);

		mSymbols = new ArrayList<Symbol>();
		mSymbols.add(symbol);
		mAdapter.setValues(mSymbols);
	}

	private void updateSymbols()
	{
		// The list is replaced before parsing. An empty preference therefore yields an empty list,
		// and a parse error yields the symbols read so far; either one replaces the first-load
		// page in updateContent.
		mSymbols = new ArrayList<Symbol>();
		Symbol symbol;
		String jsonString = mPrefs.getString("SP_KEY_SYMBOLS", "");
		JSONArray json = null;
		if (!jsonString.equals(""))
		{
			JSONObject jo;
			Resources res = getResources();
			try
			{
				json = new JSONArray(new JSONTokener(jsonString));
				for (int i = 0; i < json.length(); i++)
				{
					jo = json.getJSONObject(i);
					symbol = new Symbol();
					symbol.setTitle(jo.getString("title"));
					symbol.setSubtitle(jo.getString("description_title"));
					symbol.setDescription(jo.getString("description"));
					JSONArray iconArray = jo.getJSONArray("image_url");
					// Uses the same resource index as SymbolsActivity, so each page shows the same
					// icon URL as its grid cell.
					String iconUrl = iconArray.getString(res.getInteger(R.integer.symbol_icon_index));
					symbol.setUrl(iconUrl);

					mSymbols.add(symbol);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mLoadSymbols != null)
			mLoadSymbols.cancel(true);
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
    
    /**
     * Asks DealerSearchActivity to zoom to the nearest dealer, the same request that the adapter's
     * button makes.
     */
    private void onNearestDealerButtonClick()
    {
        Intent intent = new Intent(this, DealerSearchActivity.class);
        intent.putExtra(DealerSearchActivity.EXTRA_KEY_ZOOM_TO_NEAREST, true);
        startActivity(intent);
    }
	
	@Override
    protected void onStart() 
    {
        super.onStart();
        FlurryHelper.logEvent(this, R.string.flurry_symbols);
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_symbols);
    }

	/**
	 * Parses off the main thread, then switches the pager over on the main thread in
	 * onPostExecute.
	 */
	private class LoadSymbols extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			updateSymbols();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			updateContent();
		}

	}

}
