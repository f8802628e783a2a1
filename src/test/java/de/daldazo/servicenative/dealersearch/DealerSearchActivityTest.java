package de.daldazo.servicenative.dealersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.daldazo.backend.BackendServer;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.TestDevice;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.services.DealerUpdateService;
import de.daldazo.servicenative.utils.MapListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DealerSearchActivityTest {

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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void runUpdateService(Intent intent) throws InterruptedException {
        Robolectric.buildService(DealerUpdateService.class, intent).create().startCommand(0, 1);
        waitFor(() -> count(null) == 3);
    }

    private int count(String selection) {
        Cursor c = mApp.getContentResolver().query(DealerProvider.CONTENT_URI, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private long idOf(String partnerId) {
        Cursor c = mApp.getContentResolver().query(DealerProvider.CONTENT_URI, null,
                "partner_id = '" + partnerId + "'", null, null);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    @Test
    public void searchListsNearestFirstAndFiltersByText() throws Exception {
        // the user stands in Melbourne's centre
        TestDevice.placeAt(-37.8136, 144.9631);

        ActivityController<DealerSearchActivity> search = Robolectric.buildActivity(DealerSearchActivity.class).setup();
        DealerSearchActivity activity = search.get();
        runUpdateService(shadowOf(activity).getNextStartedService());

        MapListView content = activity.findViewById(R.id.dealerContent);
        ListView list = content.getListView();
        waitFor(() -> list.getAdapter().getCount() == 3);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        TextView distance = list.getAdapter().getView(0, null, list).findViewById(R.id.distance);
        assertEquals("Yarra Volkswagen", first.getText().toString());
        assertEquals("~ 4 km", distance.getText().toString());

        content.getFilterText().setText("north");
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView status = (TextView) content.getChildAt(2);
        assertEquals("1 of 3 dealers", status.getText().toString());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealerDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(idOf("AU-2002"), details.getLongExtra("id", -1));

        // marked as favourite in the details, the dealer shows its star on coming back
        search.pause();
        TextView favorite = Robolectric.buildActivity(DealerDetailsActivity.class, details).setup().get().findViewById(R.id.favorite);
        waitFor(() -> favorite.getText().toString().equals("Add to favourites"));
        favorite.performClick();
        waitFor(() -> favorite.getText().toString().equals("Remove from favourites"));
        search.resume();
        // the list is empty from the reload's delivery until the new cursor is bound
        waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null
                && list.getAdapter().getView(0, null, list).findViewById(R.id.favorite).getVisibility() == View.VISIBLE);
    }

    @Test
    public void filteringNeverLeavesTheListOnAClosedCursor() throws Exception {
        TestDevice.placeAt(-37.8136, 144.9631);
        DealerSearchActivity activity = Robolectric.buildActivity(DealerSearchActivity.class).setup().get();
        runUpdateService(shadowOf(activity).getNextStartedService());
        ListView list = ((MapListView) activity.findViewById(R.id.dealerContent)).getListView();
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        waitFor(() -> adapter.getCount() == 3);

        // the reload's loader closes the shown cursor: by then the list must have let go of it
        Cursor shown = adapter.getCursor();
        boolean[] closedWhileShown = { false };
        shown.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                closedWhileShown[0] |= adapter.getCursor() == shown;
            }
        });
        ((MapListView) activity.findViewById(R.id.dealerContent)).getFilterText().setText("north");
        waitFor(() -> adapter.getCount() == 1);
        assertFalse(closedWhileShown[0]);
    }

    @Test
    public void detailsMarkTheDealerAsFavourite() throws Exception {
        runUpdateService(new Intent());
        Intent intent = new Intent(mApp, DealerDetailsActivity.class).putExtra("id", idOf("AU-3001"));
        DealerDetailsActivity activity = Robolectric.buildActivity(DealerDetailsActivity.class, intent).setup().get();
        TextView favorite = activity.findViewById(R.id.favorite);
        waitFor(() -> favorite.getText().toString().equals("Add to favourites"));

        favorite.performClick();
        waitFor(() -> favorite.getText().toString().equals("Remove from favourites"));
        assertEquals(1, count("is_favorite = 1 and partner_id = 'AU-3001'"));

        activity.findViewById(R.id.email).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the click handler take clicks again
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("service@yarra.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.add_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals("service@yarra.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }
}
