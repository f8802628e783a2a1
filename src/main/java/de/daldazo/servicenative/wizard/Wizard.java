package de.daldazo.servicenative.wizard;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.FlingableViewFlipper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.SplashActivity;
import de.daldazo.servicenative.services.TagService;

/**
 * The first run: the user accepts the terms of use, then enters the data for assistance and offers.
 */
public class Wizard extends BaseActivity implements View.OnClickListener, FlingableViewFlipper.OnSwipeListener,
        FlingableViewFlipper.OnSwipeVetoListener {

    private static final int[] TITLES = { R.string.legal_terms_of_use, R.string.wizard_assistance_title, R.string.wizard_offers_title };
    private static final int[] BUTTONS = { R.string.wizard_button_accept, R.string.wizard_button_next, R.string.wizard_button_finish };

    private FlingableViewFlipper mFlipper;
    private Button mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard);

        ((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/terms.html");
        // the model field offers the models as soon as their tags are stored
        startService(new Intent(this, TagService.class));

        mFlipper = (FlingableViewFlipper) findViewById(R.id.flipper);
        mFlipper.setOnSwipeListener(this);
        mFlipper.setOnSwipeVetoListener(this);
        mNext = (Button) findViewById(R.id.next);
        mNext.setOnClickListener(this);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.wizard_assistance, new AssistanceFragment())
                    .add(R.id.wizard_offers, new OffersFragment())
                    .commit();
        }
        showPage(0);
    }

    private void showPage(int page) {
        mFlipper.setDisplayedChild(page);
        mActionBar.setTitle(TITLES[page]);
        mNext.setText(BUTTONS[page]);
    }

    @Override
    public void onClick(View v) {
        int page = mFlipper.getDisplayedChild();
        if (page < TITLES.length - 1) {
            showPage(page + 1);
        } else {
            finishWizard();
        }
    }

    private void finishWizard() {
        // the assistance page first: it keeps the car id it read on creation
        FragmentManager fm = getFragmentManager();
        ((WizardFragment) fm.findFragmentById(R.id.wizard_assistance)).onSave();
        ((WizardFragment) fm.findFragmentById(R.id.wizard_offers)).onSave();

        getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putInt("SP_KEY_AGB_REV", getResources().getInteger(R.integer.terms_revision)).apply();

        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        int page = mFlipper.getDisplayedChild();
        if (page > 0) {
            showPage(page - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSwipeLeft() {
        int page = mFlipper.getDisplayedChild();
        if (page < TITLES.length - 1) showPage(page + 1);
    }

    @Override
    public void onSwipeRight() {
        int page = mFlipper.getDisplayedChild();
        if (page > 0) showPage(page - 1);
    }

    @Override
    public boolean onSwipeVeto(int currentDisplayedChild) {
        // the terms of use are accepted with the button only
        return currentDisplayedChild == 0;
    }
}
