/*
 * Lets the user choose which offer list to browse: brand "V", brand "C", or personal offers.
 * onCreate reads two flags from the shared preferences file. When neither the "C" section nor the
 * personal section may be shown, it forwards straight to the "V" list and finishes before its own
 * layout appears. Otherwise it shows the choice screen with the unavailable sections hidden, and
 * onClick routes each button to startOffers or startPersonalOffers. onStart and onStop bracket the
 * screen's visible time with a paired analytics start and stop call.
 */
package de.daldazo.servicenative.documents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.utils.FlurryHelper;

public class BrandSwitchActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tips_offers_brand_switch);
		
		SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		// The "C" section needs both the resource switch and the stored preference flag, and
		// either one being false hides it.
		boolean nfzAvailable = getResources().getBoolean(R.bool.nfz_enabled) && preferences.getBoolean("SP_KEY_VWN_TIPS_LIST_EXITING", false);
		boolean showPersonal = preferences.getBoolean("hasTags", false);

		// Example: nfz_enabled is true but the preference is unset, so nfzAvailable is false; if
		// "hasTags" is also false, the choice screen is skipped entirely.
		if(!nfzAvailable && !showPersonal){
			startOffers("V");
			//turn off animation so we don't see activity layout
			overridePendingTransition(0, 0);
			
			finish();
			
			//turn off animation so we don't see activity layout again
			overridePendingTransition(0, 0);
		} else {
			// The brand extra only selects the navbar icon, and when it is absent the icon is left
			// unchanged.
			String brand = getIntent().getStringExtra("brand");
			if (brand != null) {
				if (brand.equalsIgnoreCase("C"))
					mActionBar.setNavbarIconResource(R.drawable.vwn_icon_navbar);
				else
					mActionBar.setNavbarIconResource(R.drawable.vw_icon_navbar);
			}
			mActionBar.setTitle(R.string.documents_offers_title);

			TextView buttonVW = (TextView) findViewById(R.id.vw_button);
			buttonVW.setOnClickListener(this);
			
			TextView buttonVWN = (TextView) findViewById(R.id.vwn_button);
			buttonVWN.setOnClickListener(this);
			
			TextView buttonPersonal = (TextView) findViewById(R.id.personal_button);
			buttonPersonal.setOnClickListener(this);

			if (!nfzAvailable) {
				findViewById(R.id.commercial_section).setVisibility(View.GONE);
			}
			if(!showPersonal){
				findViewById(R.id.personal_section).setVisibility(View.GONE);
			}

			TypefaceUtils.setSemibold(buttonVW, buttonVWN, buttonPersonal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vw_button:
			startOffers("V");
			break;
		case R.id.vwn_button:
			startOffers("C");
			break;
		case R.id.personal_button:
			startPersonalOffers();
			break;
		}
	}

	private void startPersonalOffers() {
		Intent intentPersonal = new Intent(this, MyOffersBrowserActivity.class);
		startActivity(intentPersonal);
	}

	/**
	 * Opens the documents list for one brand, and the list title is the offers title whichever
	 * brand is chosen.
	 */
	private void startOffers(String vwOrVwn) {
		Intent intent = new Intent(this, DocumentsBrowserActivity.class);
		intent.putExtra(DocumentsBrowserActivity.KEY_CATEGORY_BRAND, vwOrVwn);
		// "C" is the commercial brand (type 1), everything else is private (type 0)
		if (vwOrVwn.equals("C"))
			intent.putExtra(DocumentsBrowserActivity.KEY_TYPE, 1);
		else
			intent.putExtra(DocumentsBrowserActivity.KEY_TYPE, 0);
		intent.putExtra(DocumentsBrowserActivity.KEY_CATEGORY_TITLE, getString(R.string.documents_offers_title));
		startActivity(intent);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        FlurryHelper.logEvent(this, R.string.flurry_tips_and_offers);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_tips_and_offers);
    }
}
