package de.daldazo.servicenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import de.daldazo.servicenative.dealersearch.DealerSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccidentAssistanceDashboardActivityTest {

    @Test
    public void emergencyCallDialsThePoliceNumber() {
        AccidentAssistanceDashboardActivity activity = Robolectric.setupActivity(AccidentAssistanceDashboardActivity.class);
        activity.findViewById(R.id.emergencyButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Uri.parse("tel:" + activity.getString(R.string.assistance_emergency_number_1)),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void accidentExpertsOpenTheirDealerSearch() {
        AccidentAssistanceDashboardActivity activity = Robolectric.setupActivity(AccidentAssistanceDashboardActivity.class);
        View experts = activity.findViewById(R.id.accidentExpertButton);
        assertEquals(View.VISIBLE, experts.getVisibility());
        experts.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealerSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra(DealerSearchActivity.EXTRA_SHOW_ACCIDENT_EXPERTS, false));
    }
}
