package de.daldazo.servicenative;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.daldazo.servicenative.wizard.Wizard;

/**
 * Launch entry point. It only routes to the wizard or the splash.
 */
public class MainEntry extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		final SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, MODE_PRIVATE);
		
		// check if the terms of use has been accepted, if not, start the wizard. otherwise, start the splash
		 if (prefs.getInt("SP_KEY_AGB_REV", 0) == 0) {
			 // A stored revision of 0, or none at all, means the terms were not accepted.
			 startActivity(new Intent(this, Wizard.class));
		 } else {
			 startActivity(new Intent(this, SplashActivity.class));
		 }
		
		// Finished right away, so back never returns here.
		finish();
	}
}
