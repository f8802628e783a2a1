package de.daldazo.servicenative.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import de.daldazo.backend.BackendServer;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.TestDevice;
import de.daldazo.servicenative.assistance.Contract;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.content.DocumentsProvider;
import de.daldazo.servicenative.receivers.ConnectivityChangedReceiver;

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
        mBackend = TestDevice.startBackend();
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

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = mApp.getContentResolver().query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void modelTagsOfBothBrandsAreStored() {
        run(TagService.class, new Intent());
        assertEquals(5, count(DocumentsProvider.TAGS_TABLE_URI, "brand_tag = ?", "V"));
        assertEquals(4, count(DocumentsProvider.TAGS_TABLE_URI, "brand_tag = ?", "C"));
    }

    @Test
    public void documentListsAreStoredAndFlaggedForTheirScreens() {
        run(TipsListUpdateService.class, new Intent());
        run(ServiceListUpdateService.class, new Intent());
        int[] expected = { 3, 2, 2, 1 };
        for (int type = 0; type < expected.length; type++) {
            assertEquals(expected[type], count(DocumentsProvider.DOCUMENTS_TABLE_URI, "main_type = ?", "" + type));
        }
        SharedPreferences prefs = mApp.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("SP_KEY_VWN_TIPS_LIST_EXITING", false));
        assertTrue(prefs.getBoolean("SP_KEY_SERVICE_LIST_EXITING", false));
        assertTrue(prefs.getBoolean("SP_KEY_VWN_SERVICE_LIST_EXITING", false));
    }

    @Test
    public void dealersAreUpdatedInPlaceKeepingFavourites() {
        ContentResolver resolver = mApp.getContentResolver();
        run(DealerUpdateService.class, new Intent());
        Cursor cursor = resolver.query(DealerProvider.CONTENT_URI, new String[] { "_id" }, "partner_id = 'AU-3001'", null, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        ContentValues favourite = new ContentValues();
        favourite.put(DealerProvider.KEY_IS_FAVORITE, 1);
        resolver.update(ContentUris.withAppendedId(DealerProvider.CONTENT_URI, id), favourite, null, null);

        run(DealerUpdateService.class, new Intent());
        assertEquals(3, count(DealerProvider.CONTENT_URI, null));
        assertEquals(2, count(DealerProvider.CONTENT_URI, "flags like '%SERVICE%' and city = 'Sydney'"));
        // the nearest dealer to Melbourne's centre is the favourite, under its old row id
        cursor = resolver.query(DealerProvider.CONTENT_URI, new String[] { "_id", "is_favorite",
                DealerProvider.buildDistanceQuery(-37.8136, 144.9631) }, null, null, "distance DESC");
        cursor.moveToFirst();
        assertEquals(id, cursor.getLong(0));
        assertEquals(1, cursor.getInt(1));
        assertEquals(4, DealerProvider.convertPartialDistanceToKm(cursor.getDouble(2)));
        cursor.close();
        assertEquals(DealerProvider.CONTENT_URI, shadowOf(resolver).getNotifiedUris().get(0).uri);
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
