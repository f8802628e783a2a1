package de.daldazo.servicenative.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.export.RefuelCsvExport;
import de.daldazo.servicenative.logbook.utils.LogbookOcrPatternUtils;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogbookRefuelActivityTest {

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void refuelIsSavedAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogbookActivityTest.bindService(RuntimeEnvironment.getApplication());
        LogbookUtils.getPrefs(context).edit().putInt("logbook.CURRENT_KM", 1200).commit();
        Activity logbook = start(LogbookActivity.class, new Intent(context, LogbookActivity.class));

        Activity refuel = start(LogbookRefuelActivity.class, click(logbook, R.id.logbook_refuel_btn));
        ((EditText) refuel.findViewById(R.id.logbook_refuel_liter_edit)).setText("45,5");
        ((EditText) refuel.findViewById(R.id.logbook_refuel_total_price_edit)).setText("81.90");
        refuel.onBackPressed();

        Cursor c = context.getContentResolver().query(LogbookProvider.REFUELS_URI, new String[] {
                "mileage", "liter", "total_price" }, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(1200, c.getInt(0));
        assertEquals(45.5, c.getDouble(1), 0.001);
        assertEquals(81.9, c.getDouble(2), 0.001);
        c.close();

        logbook = start(LogbookActivity.class, new Intent(context, LogbookActivity.class));
        Activity list = start(LogbookRefuelListActivity.class, click(logbook, R.id.logbook_refuel_list_btn));
        ListView listView = (ListView) list.findViewById(R.id.logbook_listview);
        assertEquals(2, listView.getCount());
        TextView liter = (TextView) listView.getChildAt(1).findViewById(R.id.logbook_refuel_list_item_liter);
        assertEquals("45.50 l", liter.getText().toString());

        // the price per litre was left empty, and stays empty in the export
        Calendar month = Calendar.getInstance();
        assertTrue(new RefuelCsvExport(context, month).saveToFile());
        File csv = context.getFileStreamPath(String.format("logbook_refuel_%02d-%d.csv", month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR)));
        String row = new String(Files.readAllBytes(csv.toPath())).split("\n")[1];
        assertTrue(row, row.endsWith(",1200,45.5,,81.9"));
    }

    @Test
    public void scannedLitresDropTheUnitReadAsOne() {
        assertEquals("45.50", LogbookOcrPatternUtils.getLiter("SUPER E10 1 45,50 EUR"));
        assertEquals("5.50", LogbookOcrPatternUtils.getLiter("SUPER E10 5,50 1 EUR"));
    }

    @Test
    public void malformedAmountIsSavedAsNotEntered() {
        Context context = RuntimeEnvironment.getApplication();
        Activity refuel = start(LogbookRefuelActivity.class, new Intent(context, LogbookRefuelActivity.class));
        ((EditText) refuel.findViewById(R.id.logbook_refuel_liter_edit)).setText(".");
        ((EditText) refuel.findViewById(R.id.logbook_refuel_total_price_edit)).setText("81.90");
        refuel.onBackPressed();

        Cursor c = context.getContentResolver().query(LogbookProvider.REFUELS_URI, new String[] {
                "liter", "total_price" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(-1, c.getDouble(0), 0.001);
        assertEquals(81.9, c.getDouble(1), 0.001);
        c.close();
    }

    @Test
    public void photoIsKeptWhenTheScreenIsRecreatedDuringTheCamera() {
        Context context = RuntimeEnvironment.getApplication();
        context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R; // the camera gets the file uri as it is
        ActivityController<LogbookRefuelActivity> refuel = Robolectric.buildActivity(LogbookRefuelActivity.class).setup();
        Intent camera = click(refuel.get(), R.id.logbook_photo);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        refuel.recreate();
        shadowOf(refuel.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        refuel.get().onBackPressed();

        Cursor c = context.getContentResolver().query(LogbookProvider.REFUELS_URI, new String[] { "image_path" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(photo.getPath(), c.getString(0));
        c.close();
    }
}
