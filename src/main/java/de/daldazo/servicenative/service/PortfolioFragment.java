/*
 * Offers two buttons that open DocumentsBrowserActivity for brand "V" or brand "C" service
 * documents, and hides the second button when the nfz_enabled resource is false. The whole
 * fragment view is shown only while one of two preference flags is true. onResume applies the
 * current flags, starts listening for their changes and starts ServiceListUpdateService. onPause
 * stops listening.
 */
package de.daldazo.servicenative.service;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DocumentsHelper;
import de.daldazo.servicenative.documents.DocumentsBrowserActivity;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.services.ServiceListUpdateService;

/**
 * PortfolioFragment
 * <p/>
 * Buttons opening the service portfolio of VW and VW Nutzfahrzeuge
 */
public class PortfolioFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Assigned in onViewCreated, which runs before onResume registers the listener on it.
	 */
	private SharedPreferences mPrefs;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.service_home_portfolio, container, false);
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Button serviceVW = (Button) getView().findViewById(R.id.servicesVWButton);
		serviceVW.setOnClickListener(this);
		Button serviceVWN = (Button) getView().findViewById(R.id.servicesVWNButton);
		serviceVWN.setOnClickListener(this);

		TextView serviceLabel = (TextView) getView().findViewById(R.id.service_text);
		TypefaceUtils.setBook(serviceLabel);
		TypefaceUtils.setSemibold(serviceVW, serviceVWN);
		         
        mPrefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
        
        // When the resource is false, the second button stays hidden even if its service-list flag
        // is set.
        if (!getResources().getBoolean(R.bool.nfz_enabled)) {
            serviceVWN.setVisibility(View.GONE);
            
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.servicesVWButton:
			startServices("V");
			break;
		case R.id.servicesVWNButton:
			startServices("C");
			break;
		default:
			break;
		}
	}

	/**
	 * "C" picks the VWN service type, and any other value picks the default service type. Both
	 * cases pass the brand and the same portfolio title.
	 */
	private void startServices(String brand) {
		Intent intent = new Intent(getActivity(), DocumentsBrowserActivity.class);
		intent.putExtra(DocumentsBrowserActivity.KEY_CATEGORY_BRAND, brand);
		
		if (brand.equals("C")) {
			intent.putExtra(DocumentsBrowserActivity.KEY_TYPE, DocumentsHelper.TYPE_VWN_SERVICE);
		} else {
			intent.putExtra(DocumentsBrowserActivity.KEY_TYPE, DocumentsHelper.TYPE_SERVICE);
		}
		
		intent.putExtra(DocumentsBrowserActivity.KEY_CATEGORY_TITLE, getString(R.string.documents_portfolio_title));
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Changes made while paused were not heard, so the current flags are applied before
	    // listening resumes.
	    changeButtonFrameVisibility();
	    mPrefs.registerOnSharedPreferenceChangeListener(this);
	    startService();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Paired with the registration in onResume, so the listener only touches the view while
	    // the fragment is resumed.
	    mPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    // Only the two service-list flags affect the frame, and changes to other keys are ignored.
	    if (key.equals("SP_KEY_SERVICE_LIST_EXITING") || key.equals("SP_KEY_VWN_SERVICE_LIST_EXITING")) {
	        changeButtonFrameVisibility();
	    }
	}
	
	/**
     * Starts the service that updates the service lists
     */
    private void startService() {
        Intent serviceListIntent = new Intent(getActivity(), ServiceListUpdateService.class);
        getActivity().startService(serviceListIntent);
    }
    
    /**
     * Hides the frame unless a service list exists for one of the brands
     */
    private void changeButtonFrameVisibility() {
        // Either flag true shows the frame. For example, VW false and VWN true gives VISIBLE,
        // while both false or unset gives GONE.
        if (mPrefs.getBoolean("SP_KEY_SERVICE_LIST_EXITING", false) 
        || mPrefs.getBoolean("SP_KEY_VWN_SERVICE_LIST_EXITING", false)) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }
    
}
