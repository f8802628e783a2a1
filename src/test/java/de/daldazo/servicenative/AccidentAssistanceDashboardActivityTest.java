package de.daldazo.servicenative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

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
}
