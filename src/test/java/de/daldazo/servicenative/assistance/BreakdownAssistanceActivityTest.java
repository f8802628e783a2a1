package de.daldazo.servicenative.assistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import de.daldazo.backend.BackendServer;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.TestDevice;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.services.BreakdownRequestService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BreakdownAssistanceActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestDevice.placeAt(-33.8688, 151.2093);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void callDialogDialsTheStandardOrTheExtendedHotline() {
        BreakdownAssistanceActivity activity = Robolectric.setupActivity(BreakdownAssistanceActivity.class);
        idle();
        activity.findViewById(R.id.callButton).performClick();

        String standard = activity.getString(R.string.assistance_hotline_number_1);
        String extended = activity.getString(R.string.assistance_hotline_number_extended);
        String message = shadowOf(latestDialog()).getMessage().toString();
        assertTrue(message, message.contains(standard) && message.contains(extended));

        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Uri.parse("tel:" + standard), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.callButton).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("tel:" + extended), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void transmissionAnswersWithTheCaseIdOfTheBackend() throws Exception {
        ContentValues car = new ContentValues();
        car.put("plate", "ABC123");
        car.put("vin", "WVWZZZ1KZAW000001");
        car.put("mileage", 42000);
        mApp.getContentResolver().insert(CarsContentProvider.CONTENT_URI, car);
        mApp.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_USER_DATA", "{\"name\":\"Jane Citizen\",\"phone\":\"0491 570 110\"}").apply();
        BackendServer backend = TestDevice.startBackend();
        try {
            ActivityController<BreakdownAssistanceActivity> controller =
                    Robolectric.buildActivity(BreakdownAssistanceActivity.class).setup();
            BreakdownAssistanceActivity activity = controller.get();
            Field plugin = BreakdownAssistanceActivity.class.getDeclaredField("mPlugin");
            plugin.setAccessible(true);
            controller.pause();
            plugin.set(activity, new BackendServiceIdAssistancePlugin(activity));
            controller.resume();
            idle();

            activity.findViewById(R.id.transmitButton).performClick();
            AlertDialog summary = latestDialog();
            assertEquals("ABC123", ((TextView) summary.findViewById(R.id.carPlate)).getText().toString());
            assertEquals("Jane Citizen", ((TextView) summary.findViewById(R.id.name)).getText().toString());
            summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();

            Intent request = shadowOf(mApp).getNextStartedService();
            assertEquals(BreakdownRequestService.class.getName(), request.getComponent().getClassName());
            Robolectric.buildIntentService(BreakdownRequestService.class, request).create().handleIntent();
            idle();

            List<String> requests = backend.getBreakdownRequests();
            assertEquals(1, requests.size());
            assertTrue(requests.get(0), requests.get(0).contains("plate=ABC123")
                    && requests.get(0).contains("latitude=-33.86"));
            List<Intent> answers = shadowOf(mApp).getBroadcastIntents();
            assertEquals(1, answers.get(answers.size() - 1).getIntExtra("id", 0));
            assertEquals(activity.getString(R.string.assistance_dialog_common_button_call_now),
                    latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        } finally {
            backend.stop();
        }
    }
}
