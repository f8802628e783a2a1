package de.daldazo.servicenative.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.documents.DocumentsBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsThePortfolioOnceItsFlagIsSet() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        View portfolio = activity.getFragmentManager().findFragmentById(R.id.portfolio_fragment).getView();
        assertEquals(View.GONE, portfolio.getVisibility());

        activity.getSharedPreferences("SHARED_PREFERENCE_FILE", 0).edit().putBoolean("SP_KEY_SERVICE_LIST_EXITING", true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, portfolio.getVisibility());

        activity.findViewById(R.id.servicesVWButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentsBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(DocumentsBrowserActivity.KEY_TYPE, -1));
    }

    @Test
    public void dialsTheHotline() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        activity.findViewById(R.id.callButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:" + activity.getString(R.string.service_hotline_number_1), call.getDataString());
    }
}
