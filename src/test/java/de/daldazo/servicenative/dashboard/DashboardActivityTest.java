package de.daldazo.servicenative.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.dashboard.menu.MenuItem;
import de.daldazo.servicenative.dealersearch.DealerDetailsActivity;
import de.daldazo.servicenative.flash.FlashActivity;
import de.daldazo.servicenative.intermediate.AssistanceActivity;
import de.daldazo.servicenative.intermediate.ExtrasActivity;
import de.daldazo.servicenative.intermediate.OnTheRoadActivity;
import de.daldazo.servicenative.settings.SettingsActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListView menuOf(final Activity activity) throws Exception {
        final ListView menu = (ListView) activity.getWindow().getDecorView().findViewById(R.id.menu);
        idleUntil(() -> menu.getAdapter() != null);
        return menu;
    }

    private static DashboardItemLayout row(Activity activity, int id) {
        return (DashboardItemLayout) activity.findViewById(id);
    }

    private static String tileId(DashboardItemLayout row, int index) {
        return ((MenuItem) row.getChildAt(index).getTag()).getId();
    }

    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static DragEvent dragEvent(int action, float x, ClipData data) throws Exception {
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && m.getParameterTypes().length > 4) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                boolean first = true;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == int.class) {
                        args[i] = first ? action : 0;
                        first = false;
                    } else if (types[i] == float.class) {
                        args[i] = x;
                    } else if (types[i] == boolean.class) {
                        args[i] = false;
                    } else if (types[i] == ClipData.class) {
                        args[i] = data;
                    }
                }
                m.setAccessible(true);
                return (DragEvent) m.invoke(null, args);
            }
        }
        throw new IllegalStateException("no DragEvent.obtain");
    }

    @Test
    public void tileOpensItsScreenAndDraggedMenuEntryStaysOnTheDashboard() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();
        DashboardItemLayout bottom = row(activity, R.id.gridViewBottom);
        assertEquals("menu_item_parking", tileId(bottom, 0));

        bottom.getChildAt(0).findViewById(R.id.grid_item_image).performClick();
        assertEquals("de.daldazo.servicenative.parking.ParkingActivity", next(activity).getComponent().getClassName());

        ListView menu = menuOf(activity);
        MenuItem settings = null;
        for (int i = 0; i < menu.getCount(); i++) {
            MenuItem item = (MenuItem) menu.getItemAtPosition(i);
            if ("menu_item_settings".equals(item.getId())) settings = item;
            item.startActivity(activity); // every entry names a screen of the app
            Class.forName(next(activity).getComponent().getClassName());
        }
        ClipData data = settings.createClipData();
        bottom.onDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENTERED, 0, data));
        bottom.onDragEvent(dragEvent(DragEvent.ACTION_DROP, 0, data));
        assertEquals("menu_item_settings", tileId(bottom, 0));

        controller.pause().stop().destroy();
        DashboardActivity recreated = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DashboardItemLayout bottomAgain = row(recreated, R.id.gridViewBottom);
        assertEquals("menu_item_settings", tileId(bottomAgain, 0));
        assertEquals(3, bottomAgain.getChildCount());
    }

    @Test
    public void favouriteDealerIsListedAfterTheDealerSearchAndOpensItsDetails() throws Exception {
        ContentValues values = new ContentValues();
        values.put(DealerProvider.KEY_NAME, "Harbour Motors");
        values.put(DealerProvider.KEY_IS_FAVORITE, 1);
        android.net.Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(DealerProvider.CONTENT_URI, values);
        long id = Long.parseLong(row.getLastPathSegment());

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView menu = menuOf(activity);
        int position = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Harbour Motors".equals(((MenuItem) menu.getItemAtPosition(i)).getTitle())) position = i;
        }
        assertEquals("menu_item_dealersearch", ((MenuItem) menu.getItemAtPosition(position - 1)).getId());

        menu.performItemClick(menu.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealerDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra("id", 0));
    }

    @Test
    public void unknownStoredTileIsSkippedAndAnEntryDroppedAtTheRightEdgeTakesTheLastTile() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCE_FILE", 0).edit()
                .putString("TOP_ITEMS", "[{\"id\":\"menu_item_gone\"},{\"id\":\"menu_item_settings\"}]").commit();

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DashboardItemLayout top = row(activity, R.id.gridViewTop);
        assertEquals(1, top.getChildCount());
        assertEquals("menu_item_settings", tileId(top, 0));

        DashboardItemLayout bottom = row(activity, R.id.gridViewBottom);
        float edge = bottom.getWidth() - 1;
        assertEquals(2, bottom.getWidth() % 3);
        ClipData data = ((MenuItem) top.getChildAt(0).getTag()).createClipData();
        bottom.onDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENTERED, edge, data));
        bottom.onDragEvent(dragEvent(DragEvent.ACTION_DROP, edge, data));
        assertEquals(3, bottom.getChildCount());
        assertEquals("menu_item_settings", tileId(bottom, 2));
    }

    @Implements(Camera.class)
    public static class ShadowCameraInUse {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowCameraInUse.class)
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void menuLeavesOutTheFlashlightWhileAnotherAppHoldsTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Field known = MenuItemValidator.class.getDeclaredField("sSupportsFlash");
        known.setAccessible(true);
        known.set(null, Enum.valueOf((Class) known.getType(), "DO_NOT_KNOW"));

        ListView menu = menuOf(Robolectric.buildActivity(DashboardActivity.class).setup().get());
        assertNotEquals(0, menu.getCount());
        for (int i = 0; i < menu.getCount(); i++) {
            assertNotEquals("menu_item_flashlight", ((MenuItem) menu.getItemAtPosition(i)).getId());
        }
    }

    @Test
    public void resetBringsBackTheDefaultTiles() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCE_FILE", 0).edit()
                .putString("TOP_ITEMS", "[{\"id\":\"menu_item_settings\"}]")
                .putString("BOTTOM_ITEMS", "[]").commit();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.reset_dashboard_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DashboardItemLayout top = row(activity, R.id.gridViewTop);
        assertEquals(3, top.getChildCount());
        assertEquals("menu_item_accident", tileId(top, 0));
    }

    @Test
    public void eachHubCardOpensItsScreen() {
        String[][] hubs = {
                {AssistanceActivity.class.getName(), "accident_fragment", "de.daldazo.servicenative.AccidentAssistanceDashboardActivity"},
                {OnTheRoadActivity.class.getName(), "logbook_fragment", "de.daldazo.servicenative.logbook.LogbookActivity"},
                {ExtrasActivity.class.getName(), "translator_fragment", "de.daldazo.servicenative.translator.TranslatorActivity"},
        };
        for (String[] hub : hubs) {
            Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), hub[0]);
            Activity activity = (Activity) Robolectric.buildActivity(classOf(hub[0]), start).setup().get();
            int fragmentId = activity.getResources().getIdentifier(hub[1], "id", activity.getPackageName());
            activity.getFragmentManager().findFragmentById(fragmentId).getView().findViewById(R.id.button).performClick();
            assertEquals(hub[2], next(activity).getComponent().getClassName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void flashlightTogglesTheTorch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        View flash = activity.findViewById(R.id.flash);

        flash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Field field = FlashActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        flash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }
}
