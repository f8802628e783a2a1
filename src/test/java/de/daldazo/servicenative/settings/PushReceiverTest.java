package de.daldazo.servicenative.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import de.daldazo.servicenative.content.DocumentsHelper;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.services.Apiv2SyncService;
import de.daldazo.servicenative.services.DealerUpdateService;
import de.daldazo.servicenative.services.ServiceListUpdateService;
import de.daldazo.servicenative.services.TipsListUpdateService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void pushStartsTheUpdateServices() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"alert\":\"New service offers\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> started = new HashSet<String>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        Set<String> expected = new HashSet<String>();
        for (Class<?> cls : new Class<?>[] { Apiv2SyncService.class, TipsListUpdateService.class,
                ServiceListUpdateService.class, DealerUpdateService.class }) {
            expected.add(cls.getName());
        }
        assertEquals(expected, started);
    }

    @Test
    public void pushedDocumentIsOpenedAboveTheDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://service-portal.example/accessories";
        DocumentsHelper.insertResponse(app, "{\"documents\":[{\"id\":7,\"title\":\"Accessories\","
                + "\"type\":\"link_type\",\"content\":{\"url\":\"" + url + "\",\"external\":true}}]}", 0);
        Intent push = new Intent(app, PushDelegatorActivity.class).putExtra("com.parse.Data", "{\"documentId\":7}");
        PushDelegatorActivity activity = Robolectric.buildActivity(PushDelegatorActivity.class, push).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
