package de.daldazo.servicenative.symbols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.backend.BackendServer;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.TestDevice;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.services.Apiv2SyncService;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SymbolsActivityTest {

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncedSymbolsAreShownAndASymbolOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = TestDevice.startBackend();
        Activity activity;
        GridView grid;
        try {
            Robolectric.buildService(Apiv2SyncService.class).create().startCommand(0, 1);
            for (int i = 0; i < 250 && !app.getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE)
                    .contains("SP_KEY_SYMBOLS"); i++) {
                idle();
            }

            activity = Robolectric.buildActivity(SymbolsActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            grid = activity.findViewById(R.id.GridView1);
            assertEquals(3, grid.getAdapter().getCount());
            // the symbols' pictures come from the stand-in
            ImageView icon = grid.getChildAt(0).findViewById(R.id.icon);
            for (int i = 0; i < 250 && icon.getDrawable() == null; i++) {
                // the loader hands its results on in batches, after a delay
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                idle();
            }
            assertNotNull(icon.getDrawable());
        } finally {
            backend.stop();
        }
        grid.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        activity = Robolectric.buildActivity(SymbolsViewPagerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 250 && pager.getAdapter().getCount() < 3; i++) {
            idle();
        }
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ("Engine oil pressure".equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
                page = child;
            }
        }
        assertEquals("Switch off the engine and check the oil level. Do not drive on.",
                ((TextView) page.findViewById(R.id.description)).getText().toString());
        page.findViewById(R.id.nearestDealerButton).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealerSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(DealerSearchActivity.EXTRA_KEY_ZOOM_TO_NEAREST, false));
    }

    @Test
    public void withoutSymbolsOfflineTellsOnceAboutTheConnection() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SymbolsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.common_dialog_no_connection_message), ShadowToast.getTextOfLatestToast());

        // the hint on the variation of the symbols shows only the first time
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SymbolsActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
