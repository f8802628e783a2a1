package de.daldazo.servicenative.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import de.daldazo.backend.BackendServer;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.assistance.Contract;
import de.daldazo.servicenative.receivers.ConnectivityChangedReceiver;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendServicesTest {

    private Application mApp;
    private BackendServer mBackend;

    @Before
    public void startBackend() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        int port = Uri.parse(mApp.getString(R.string.backend_url)).getPort();
        mBackend = new BackendServer(port, new File(BackendServer.DEFAULT_DATA_DIR));
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    private static <T extends BackendService> T run(Class<T> service, Intent intent) {
        T s = Robolectric.buildService(service, intent).create().get();
        s.onHandleIntent(intent);
        return s;
    }

    @Test
    public void symbolsAreStoredForTheSymbolScreens() throws Exception {
        run(Apiv2SyncService.class, new Intent());
        String symbols = mApp.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE)
                .getString("SP_KEY_SYMBOLS", "");
        JSONArray array = new JSONArray(symbols);
        assertEquals(3, array.length());
        assertEquals("Brake system", array.getJSONObject(0).getString("title"));
    }

    @Test
    public void breakdownRequestAnswersWithTheCaseId() {
        Intent intent = new Intent().putExtra("name", "Jane Citizen").putExtra("mileage", 42000)
                .putExtra("latitude", -33.87);
        run(BreakdownRequestService.class, intent);

        List<Intent> answers = shadowOf(mApp).getBroadcastIntents();
        Intent answer = answers.get(answers.size() - 1);
        assertEquals(Contract.INTENT_ACTION_SUCCESS, answer.getAction());
        assertEquals(mBackend.getBreakdownRequests().size(), answer.getIntExtra("id", 0));
        String request = mBackend.getBreakdownRequests().get(answer.getIntExtra("id", 0) - 1);
        assertTrue(request, request.contains("name=Jane%20Citizen") && request.contains("mileage=42000"));
    }

    @Test
    public void failedRequestsWaitForTheNetwork() {
        mBackend.stop();
        run(BreakdownRequestService.class, new Intent().putExtra("name", "Jane"));
        List<Intent> answers = shadowOf(mApp).getBroadcastIntents();
        assertEquals(Contract.INTENT_ACTION_ERROR, answers.get(answers.size() - 1).getAction());

        run(Apiv2SyncService.class, new Intent());
        ComponentName receiver = new ComponentName(mApp, ConnectivityChangedReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                mApp.getPackageManager().getComponentEnabledSetting(receiver));

        new ConnectivityChangedReceiver().onReceive(mApp, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Intent restarted = shadowOf(mApp).getNextStartedService();
        assertNotNull(restarted);
        assertEquals(Apiv2SyncService.class.getName(), restarted.getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
