/*
 * Shows a grid of symbols parsed from a JSON array cached in shared preferences under
 * SP_KEY_SYMBOLS. The grid is rebuilt through updateGridHandler on every onResume, and also
 * whenever that key changes while the activity is resumed, because the change listener is
 * registered in onResume and removed in onPause. Tapping a cell passes that symbol's fields and
 * its grid position to SymbolsViewPagerActivity. FlurryHelper starts an event in onStart and stops
 * it in onStop.
 */
package de.daldazo.servicenative.symbols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.FlurryHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * Displays the symbols in a grid.
 * 
 */
public class SymbolsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		AdapterView.OnItemClickListener
{
	private GridView gridView;
	private SymbolsAdapter adapter;
	private SharedPreferences prefs;

	/**
	 * These extra keys are read back by SymbolsViewPagerActivity.
	 */
	public static final String EXTRA_KEY_TITLE = "title";
	public static final String EXTRA_KEY_SUBTITLE = "subtitle";
	public static final String EXTRA_KEY_DESCRIPTION = "description";
	public static final String EXTRA_KEY_URL = "url";
	public static final String EXTRA_KEY_POSITION = "position";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symbols);

		mActionBar.setTitle(R.string.symbols_title);

		prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);

		// The hint depends on a resource flag. The alertshown flag is stored before the dialog
		// opens, so it appears at most once per preference file, even if the user dismisses it
		// right away.
		if (getResources().getBoolean(R.bool.symbols_show_hint))
		{
			if (!prefs.getBoolean("alertshown", false))
			{
				prefs.edit().putBoolean("alertshown", true).apply();
				showWarningDialog();
			}
		}
		adapter = new SymbolsAdapter(this);
		gridView = (GridView) findViewById(R.id.GridView1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * The handler is created with the activity on the main thread, so updateGrid runs on the main
	 * looper, in a later pass of the message loop rather than inside the caller.
	 */
	private Handler updateGridHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			updateGrid();
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		updateGridHandler.sendEmptyMessage(0);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the symbols key matters; changes to other settings in the same file are ignored.
		if (key.equals("SP_KEY_SYMBOLS"))
		{
			updateGridHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Show a warning Dialog with a hint regarding the variation of the symbols.
	 */
	protected void showWarningDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(R.string.symbols_dialog_variation_message);
		b.setPositiveButton(R.string.common_ok, null);
		b.setCancelable(true);
		b.show();
	}

	private void updateGrid()
	{
		// An empty string means nothing is cached yet. In that case the grid is left unchanged and
		// the user only gets a toast, and only when there is no network.
		String jsonString = prefs.getString("SP_KEY_SYMBOLS", "");
		if (jsonString.equals(""))
		{
			if (!isOnline())
			{
				Toast.makeText(getApplicationContext(), getString(R.string.common_dialog_no_connection_message), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			JSONArray json = null;
			Resources res = getResources();
			try
			{
				json = new JSONArray(new JSONTokener(jsonString));
				// The adapter is cleared before refilling. If parsing fails partway, the grid
				// keeps the symbols added before the bad entry.
				adapter.clear();
				for (int i = 0; i < json.length(); i++)
				{
					JSONObject service = json.getJSONObject(i);
					Symbol item = new Symbol();
					item.setTitle(service.getString("title"));
					item.setSubtitle(service.getString("description_title"));
					item.setDescription(service.getString("description"));
					JSONArray iconArray = service.getJSONArray("image_url");
					// A resource integer selects which entry of image_url is used, e.g. index 1
					// with ["a","b"] gives "b".
					String iconUrl = iconArray.getString(res.getInteger(R.integer.symbol_icon_index));
					item.setUrl(iconUrl);
					adapter.add(item);
				}
				adapter.notifyDataSetChanged();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
	{
		Symbol item = adapter.getItem(position);
		if (item != null)
		{
			Intent intent = new Intent(this, SymbolsViewPagerActivity.class);
			intent.putExtra(EXTRA_KEY_URL, item.getUrl());
			intent.putExtra(EXTRA_KEY_TITLE, item.getTitle());
			intent.putExtra(EXTRA_KEY_SUBTITLE, item.getSubtitle());
			intent.putExtra(EXTRA_KEY_DESCRIPTION, item.getDescription());
			// The position lets the pager open on the same symbol. This depends on the pager
			// building its list in the same order from the same preference.
			intent.putExtra(EXTRA_KEY_POSITION, position);
			startActivity(intent);
		}
	}

	private boolean isOnline()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// Counts a connection that is still being set up as online.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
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
}
