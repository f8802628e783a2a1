package de.daldazo.servicenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import de.daldazo.backend.BackendServer;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.content.DocumentsProvider;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.services.TagService;
import de.daldazo.servicenative.utils.Migration;
import de.daldazo.servicenative.wizard.AssistanceFragment;
import de.daldazo.servicenative.wizard.Wizard;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainEntryTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mContext.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

    private static Intent started(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    // lets the background work and the main looper run until the condition holds, at most tries times 20 ms
    private static void idleUntil(int tries, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void firstStartGoesThroughTheWizardAndTheSplashToTheDashboard() throws Exception {
        Intent intent = started(Robolectric.setupActivity(MainEntry.class), Wizard.class);
        Wizard wizard = Robolectric.buildActivity(Wizard.class, intent).setup().get();
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) wizard.findViewById(R.id.webView)).getLastLoadedUrl());
        wizard.findViewById(R.id.next).performClick();
        type(wizard, R.id.name, "Jane Citizen");
        type(wizard, R.id.phone, "0491 570 156");
        type(wizard, R.id.vin, "WV1ZZZ2HZDH012345");
        wizard.findViewById(R.id.next).performClick();
        // the wizard fetches the model tags, and the model field offers them
        Intent tags = shadowOf(wizard).getNextStartedService();
        AutoCompleteTextView model = wizard.findViewById(R.id.model);
        BackendServer backend = TestDevice.startBackend();
        try {
            Robolectric.buildService(TagService.class, tags).create().startCommand(0, 1);
            idleUntil(250, () -> model.getAdapter() != null && model.getAdapter().getCount() >= 9);
        } finally {
            backend.stop();
        }
        model.setText("multi");
        idleUntil(100, () -> model.getAdapter().getCount() == 1);
        assertEquals("Multivan", model.getAdapter().getItem(0).toString());
        type(wizard, R.id.model, "Amarok");
        wizard.findViewById(R.id.next).performClick();

        intent = started(wizard, SplashActivity.class);
        assertEquals(1, mPrefs.getInt("SP_KEY_AGB_REV", 0));
        JSONObject user = new JSONObject(mPrefs.getString("SP_KEY_USER_DATA", "{}"));
        assertEquals("Jane Citizen", user.getString("name"));
        assertEquals("0491 570 156", user.getString("phone"));
        Cursor car = mContext.getContentResolver().query(CarsContentProvider.CONTENT_URI, new String[] { "_id", "vin", "model" }, null, null, null);
        assertEquals(1, car.getCount());
        car.moveToFirst();
        assertEquals(mPrefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1L), car.getLong(0));
        assertEquals("WV1ZZZ2HZDH012345", car.getString(1));
        assertEquals("Amarok", car.getString(2));
        car.close();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertEquals("3.2.2 AU", ((TextView) splash.get().findViewById(R.id.build)).getText().toString());
        assertEquals(TagService.class.getName(), shadowOf(splash.get()).getNextStartedService().getComponent().getClassName());
        splash.windowFocusChanged(true);
        Intent dashboard = null;
        for (int i = 0; i < 100 && dashboard == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dashboard = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // the first measures are in the documents and their pages in the files; the migration has run
        Cursor measures = mContext.getContentResolver().query(DocumentsProvider.DOCUMENTS_TABLE_URI, null, "main_type = 4", null, null);
        assertTrue(measures.getCount() > 0);
        measures.close();
        assertTrue(new File(mContext.getFilesDir(), "first_measures/aid.html").exists());
        assertEquals(73, mPrefs.getInt(Migration.SP_KEY_VERSION, 0));
    }

    @Test
    public void wizardKeepsTheStoredVinWhenItsPageIsMadeAnewAndTheModelsOnARotation() throws Exception {
        ContentValues car = new ContentValues();
        car.put("vin", "WV1ZZZ2HZDH054321");
        android.net.Uri row = mContext.getContentResolver().insert(CarsContentProvider.CONTENT_URI, car);
        mPrefs.edit().putLong("SP_KEY_ACTIVE_CAR_ID", Long.parseLong(row.getPathSegments().get(0))).commit();
        ContentValues tag = new ContentValues();
        tag.put("_id_tag", 7);
        tag.put("title_tag", "Amarok");
        tag.put("brand_tag", "vwn");
        tag.put("type_tag", CarModelAutoCompleteTextView.TAG_TYPE_MODEL);
        mContext.getContentResolver().insert(DocumentsProvider.TAGS_TABLE_URI, tag);

        ActivityController<Wizard> controller = Robolectric.buildActivity(Wizard.class).setup();
        idleUntil(100, () -> ((TextView) controller.get().findViewById(R.id.vin)).length() > 0);
        // the assistance page is made anew while the screen's loader already holds the car
        controller.get().getFragmentManager().beginTransaction().replace(R.id.wizard_assistance, new AssistanceFragment()).commitNow();
        assertEquals("WV1ZZZ2HZDH054321", ((TextView) controller.get().findViewById(R.id.vin)).getText().toString());
        controller.recreate();
        Wizard wizard = controller.get();
        AutoCompleteTextView model = wizard.findViewById(R.id.model);
        idleUntil(100, () -> model.getAdapter() != null);
        assertEquals("WV1ZZZ2HZDH054321", ((TextView) wizard.findViewById(R.id.vin)).getText().toString());
        assertEquals(1, model.getAdapter().getCount());
    }

    @Test
    public void laterStartsGoStraightToTheSplash() {
        mPrefs.edit().putInt("SP_KEY_AGB_REV", 1).commit();
        started(Robolectric.setupActivity(MainEntry.class), SplashActivity.class);
    }
}
