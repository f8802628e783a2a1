package de.daldazo.servicenative.dealersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import de.daldazo.servicenative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestActivityTest {

    @Test
    public void requestNeedsTheVinAndEndsInTheMail() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_USER_DATA", "{\"name\":\"Jane\",\"email\":\"jane@mail.example\",\"city\":\"Sydney\"}")
                .commit();
        Intent start = new Intent(app, ServiceRequestUserDataActivity.class)
                .putExtra(ServiceRequestActivity.EXTRA_KEY_DEALER_NAME, "Yarra Volkswagen");
        ServiceRequestUserDataActivity user = Robolectric.buildActivity(ServiceRequestUserDataActivity.class, start)
                .setup().get();
        ((Spinner) user.findViewById(R.id.title)).setSelection(2);
        ((TextView) user.findViewById(R.id.lastName)).setText("Citizen");
        ((TextView) user.findViewById(R.id.mobile1)).setText("0412");
        ((TextView) user.findViewById(R.id.mobile2)).setText("345");
        ((TextView) user.findViewById(R.id.mobile3)).setText("678");
        user.findViewById(R.id.nextBtn).performClick();

        Intent next = shadowOf(user).getNextStartedActivity();
        ServiceRequestActivity request = Robolectric.buildActivity(ServiceRequestActivity.class, next).setup().get();
        ((Spinner) request.findViewById(R.id.serviceRequestType)).setSelection(1);
        ((TextView) request.findViewById(R.id.preferredBookingDate)).setText("1 June 2026");
        request.findViewById(R.id.sendEmailBtn).performClick();
        assertNull(shadowOf(request).getNextStartedActivity());
        assertEquals(app.getString(R.string.service_service_request_error_missing_fields),
                ShadowToast.getTextOfLatestToast());

        ((TextView) request.findViewById(R.id.vin)).setText("WVWZZZ1KZAW000001");
        shadowOf(Looper.getMainLooper()).idle(); // the click handler takes one click a frame
        request.findViewById(R.id.sendEmailBtn).performClick();
        Intent mail = shadowOf(request).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.service_request_email_address),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String line : new String[] { "Title: Mrs", "First Name: Jane", "Last Name: Citizen",
                "E-Mail: jane@mail.example", "City: Sydney", "Country: AU", "Dealer: Yarra Volkswagen",
                "Mobile: 0412345678", "Vehicle Identification Number: WVWZZZ1KZAW000001",
                "Service Request: Scheduled service", "Preferred Booking Date: 1 June 2026" }) {
            assertTrue(line, body.contains(line + "\n"));
        }
    }
}
