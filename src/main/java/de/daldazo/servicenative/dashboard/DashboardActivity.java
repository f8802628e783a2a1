/*
 * Runs the dashboard screen: a left menu drawer whose list mixes resource-defined entries with
 * favorite dealers, and two item layouts whose contents are kept in shared preferences. onCreate
 * attaches the drawer, fills the layouts, and wires them and a full-frame DashboardOverlay into a
 * DashboardDragSystem; long-pressing a menu entry starts a drag that can land on the dashboard.
 * Each onResume reloads the layouts from preferences and restarts the loader, whose cursor
 * rebuilds the menu through initMenu, while onPause writes the layouts back. One-time hint
 * overlays are scheduled through a Handler, added to the window decor view, and dismissed for good
 * by flags in the same preferences.
 */
package de.daldazo.servicenative.dashboard;

import android.app.LoaderManager;
import android.content.ClipData;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.DummyDragListener;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.backup.CloudBackupHelper;
import de.daldazo.servicenative.content.DealerProvider;
import de.daldazo.servicenative.dashboard.menu.MenuAdapter;
import de.daldazo.servicenative.dashboard.menu.MenuItem;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.service.HomeActivity;
import de.daldazo.servicenative.wizard.Overlay;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * The Dashboard is a main section of mobile app containing shortcut to main application functionality.
 */
public class DashboardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DummyDragListener.OnDragListener, LoaderManager.LoaderCallbacks<Cursor>, MenuDrawer.OnDrawerStateChangeListener {

    /**
     * Preference key for the bottom layout's item ids as a JSON string; fillDashboard reads stored
     * items only when this key and TOP_ITEMS are both present.
     */
    private static final String BOTTOM_ITEMS = "BOTTOM_ITEMS";

    private static final String TOP_ITEMS = "TOP_ITEMS";

    /**
     * Set to true once the drawer hint is dismissed, after which onResume no longer schedules it.
     */
    private static final String PREFS_USER_LEARNED_DRAWER = "de.daldazo.servicenative.dashboard.USER_LEARNED_DRAWER";

    /**
     * Set to true once the drag-and-drop hint is dismissed; checked before scheduling that hint in
     * onResume and when the drawer opens.
     */
    private static final String PREFS_USER_LEARNED_DRAG_DROP = "de.daldazo.servicenative.dashboard.USER_LEARNED_DRAG_DROP";

    private MenuDrawer mDrawer;
    private ListView mMenu;

    private DashboardDragSystem mDragSystem;

    private DashboardItemLayout mLayoutTop;
    private DashboardItemLayout mLayoutBottom;

    /**
     * Window decor view that hint overlays are added to, so they sit above the drawer and all
     * content.
     */
    private ViewGroup mDecorView;
    /**
     * The hint overlay currently shown or fading out, or null; while it is non-null onResume
     * schedules no further hint and Back is swallowed.
     */
    private View mOverlay;

    private TextView mServiceButton;
    private TextView mRemoveHoverView;

    private SharedPreferences mPrefs;

    /**
     * Message codes for mOverlayHandler; the same values select the preference flag in
     * hideOverlayForever.
     */
    private static final int OVERLAY_ID_DRAWER = 0;

    private static final int OVERLAY_ID_DRAG_DROP = 1;

    /**
     * Builds the overlay for the delayed message's code and attaches it; an unknown code leaves
     * mOverlay null so nothing is shown.
     */
    private Handler mOverlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == OVERLAY_ID_DRAWER) {
                mOverlay = Overlay.create(DashboardActivity.this).color(getResources().getColor(R.color.overlay_background)).layout(R.layout.overlay_dashboard).punch(20, 30, 30).build();
            } else if (msg.what == OVERLAY_ID_DRAG_DROP) {
                mOverlay = Overlay.create(DashboardActivity.this).color(getResources().getColor(R.color.overlay_background)).layout(R.layout.overlay_menu).punch(18, 30, 80).build();
            } else {
                mOverlay = null;
            }
            if(mOverlay != null) {
                attachOverlay(msg.what);
            }
        }
    };

    /**
     * The overlay layout must contain a got_it view, and tapping it dismisses this overlay id
     * permanently. The overlay is added fully transparent and then faded in.
     */
    private void attachOverlay(final int overlayId) {
        ButterKnife.findById(mOverlay, R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlayForever(overlayId);
            }
        });
        mDecorView.addView(mOverlay);
        mOverlay.setAlpha(0);
        mOverlay.animate().alpha(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
        mActionBar.showMenuToggle(this);
        // initDrawer has to run before the menu lookup below, because the menu ListView lives in
        // the layout the drawer inflates through setMenuView.
        initDrawer();
        mMenu = (ListView) mDrawer.findViewById(R.id.menu);
        initDashboard();
    }

    private void initDrawer() {
        mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        // The dashboard layout is set through the drawer, which wraps it, rather than through the
        // activity's own setContentView.
        mDrawer.setContentView(R.layout.dashboard);
        mDrawer.setMenuView(R.layout.main_menu);
        mDrawer.setOnDrawerStateChangeListener(this);
        mDecorView = (ViewGroup) getWindow().getDecorView();
    }

    /**
     * Rebuilds the menu from the resource list plus one entry per favorite dealer in the cursor.
     * Dealers are inserted right after the DealerSearchActivity entry: if it sits at index 2 they
     * start at index 3; if no such entry exists the index stays 0 and they go to the top.
     */
    private void initMenu(Cursor c) {
        List<MenuItem> menuItems = MenuItem.listFromResource(this, R.array.menu_items);
        int dealerSearcherIndex = 0;

        for (int i = 0; i < menuItems.size(); i++) {
            if (DealerSearchActivity.class.getName().equals(menuItems.get(i).getClassName())) {
                dealerSearcherIndex = i + 1;
                break;
            }
        }

        if(c != null) {
            List<MenuItem> nearDealers = new ArrayList<>();

            while (c.moveToNext()) {
                // Columns 0 and 1 follow the projection order _id, name set in onCreateLoader.
                long dealerId = c.getLong(0);
                String name = c.getString(1);

                // Each dealer entry is built from the favorite-dealer template resource, retitled
                // with the dealer name and given the dealer id under the key "id".
                MenuItem item = MenuItem.fromResource(this, R.array.menu_item_favoritedealer);
                item.setTitle(name);

                Bundle data = new Bundle();
                data.putLong("id", dealerId);
                item.setData(data);

                nearDealers.add(item);
            }

            menuItems.addAll(dealerSearcherIndex, nearDealers);
        }

        // Validation runs on the merged list, dealer entries included, before it reaches the
        // adapter.
        MenuItemValidator.validate(getApplicationContext(), menuItems);

        MenuAdapter adapter = new MenuAdapter(this, menuItems);
        mMenu.setAdapter(adapter);
        mMenu.setOnItemClickListener(this);
        mMenu.setOnItemLongClickListener(this);
    }

    /**
     * Looks up both layouts, fills them, and registers them with a new drag system together with a
     * DashboardOverlay stretched over the frame.
     */
    private void initDashboard() {
        mLayoutTop = (DashboardItemLayout) findViewById(R.id.gridViewTop);
        mLayoutBottom = (DashboardItemLayout) findViewById(R.id.gridViewBottom);
        fillDashboard();

        mServiceButton = (TextView) findViewById(R.id.serviceButton);
        mServiceButton.setOnClickListener(this);

        mRemoveHoverView = (TextView) findViewById(R.id.removeHover);

        TypefaceUtils.setSemibold(mServiceButton, mRemoveHoverView);

        DashboardOverlay dashboardOverlay = new DashboardOverlay(this);
        ((ViewGroup) findViewById(R.id.frame)).addView(dashboardOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDragSystem = new DashboardDragSystem();
        mDragSystem.registerLayout(mLayoutTop);
        mDragSystem.registerLayout(mLayoutBottom);
        mDragSystem.registerOverlay(dashboardOverlay);

        // Writes the freshly filled state straight back, so on a first launch the resource
        // defaults become the stored items.
        saveDashboard();

        // When removal is enabled the center layout gets a DashboardDragListener that shows the
        // trash target and is handed this activity as its OnDragListener; otherwise a
        // DummyDragListener is used.
        if (getResources().getBoolean(R.bool.dashboard_remove_enabled)) {
            findViewById(R.id.centerLayout).setOnDragListener(new DashboardDragListener(this, this));
        } else {
            findViewById(R.id.centerLayout).setOnDragListener(new DummyDragListener(this));
        }
    }

    /**
     * Both layouts are cleared first so repeated calls from onCreate and onResume do not duplicate
     * items. Stored items are used only when both keys exist; if either is missing, both layouts
     * fall back to the resource defaults.
     */
    private void fillDashboard() {
        mLayoutTop.removeAllViews();
        mLayoutBottom.removeAllViews();

        if(mPrefs.contains(TOP_ITEMS) && mPrefs.contains(BOTTOM_ITEMS)) {
            mLayoutTop.addItems(MenuItem.listFromPrefs(this, TOP_ITEMS));
            mLayoutBottom.addItems(MenuItem.listFromPrefs(this, BOTTOM_ITEMS));
        } else {
            mLayoutTop.addItems(MenuItem.listFromResource(this, R.array.dashboard_items_top));
            mLayoutBottom.addItems(MenuItem.listFromResource(this, R.array.dashboard_items_bottom));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveDashboard();
        // Cancels pending hint messages so no overlay is attached while the activity is not in the
        // foreground.
        mOverlayHandler.removeMessages(OVERLAY_ID_DRAWER);
        mOverlayHandler.removeMessages(OVERLAY_ID_DRAG_DROP);
    }

    private void saveDashboard() {
        // apply() writes asynchronously, while resetDashboard uses commit().
        mPrefs.edit().
                putString(TOP_ITEMS, mLayoutTop.getIdsAsJSONString()).
                putString(BOTTOM_ITEMS, mLayoutBottom.getIdsAsJSONString()).
                apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillDashboard();
        CloudBackupHelper.restored = false;
        // Restarting the loader re-runs the favorite query on every resume, and its result
        // rebuilds the menu through initMenu.
        getLoaderManager().restartLoader(0, null, this);
        // The drawer hint appears 3 s after resume until dismissed; the drag-and-drop hint appears
        // after 1 s only if the drawer is already open. The mOverlay check keeps a new hint from
        // being scheduled while one is on screen.
        if(!mPrefs.getBoolean(PREFS_USER_LEARNED_DRAWER, false) && mOverlay == null) {
            mOverlayHandler.sendEmptyMessageDelayed(OVERLAY_ID_DRAWER, 3000);
        }
        if(mDrawer.isMenuVisible() && !mPrefs.getBoolean(PREFS_USER_LEARNED_DRAG_DROP, false) && mOverlay == null) {
            mOverlayHandler.sendEmptyMessageDelayed(OVERLAY_ID_DRAG_DROP, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serviceButton:
                Intent serviceIntent = new Intent(this, HomeActivity.class);
                startActivity(serviceIntent);
                break;
            case R.id.menu_toggle:
                // Using the toggle counts as having learned the drawer, so its hint is dismissed
                // before the menu opens or closes.
                hideOverlayForever(OVERLAY_ID_DRAWER);
                if (mDrawer.isMenuVisible()) {
                    mDrawer.closeMenu();
                } else {
                    mDrawer.openMenu();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fades out whatever overlay is attached, whatever its id, and removes it when the animation
     * ends; until then mOverlay stays set and still blocks Back. It then cancels a pending message
     * for the id and saves that id's learned flag, so the hint is not scheduled again.
     */
    private void hideOverlayForever(int id) {
        if (mOverlay != null && mOverlay.getParent() != null) {
            mOverlay.animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mDecorView.removeView(mOverlay);
                    mOverlay = null;
                }
            });
        }
        mOverlayHandler.removeMessages(id);
        switch (id) {
            case OVERLAY_ID_DRAWER:
                mPrefs.edit().putBoolean(PREFS_USER_LEARNED_DRAWER, true).apply();
                break;
            case OVERLAY_ID_DRAG_DROP:
                mPrefs.edit().putBoolean(PREFS_USER_LEARNED_DRAG_DROP, true).apply();
                break;
        }
    }

    /**
     * Removes both stored lists synchronously; because fillDashboard needs both keys, the next
     * fill uses the resource defaults.
     */
    public static void resetDashboard(Context context) {
        context.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).
                edit().
                remove(TOP_ITEMS).
                remove(BOTTOM_ITEMS).
                commit();
    }

    //======================================================================================================================================================================================
    // Menu interactions
    //======================================================================================================================================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the drawer first and launches the chosen item's activity 350 ms later through a
        // one-off Handler on the current thread's looper.
        mDrawer.closeMenu();
        final MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
        Message msg = Message.obtain();
        msg.obj = item.getClassName();
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                item.startActivity(DashboardActivity.this);
            }
        }.sendMessageDelayed(msg, 350);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        MenuItem item = (MenuItem) mMenu.getItemAtPosition(position);

        // Sticky items only produce a toast; other items start a system drag carrying their clip
        // data, with a shadow made from their dashboard icon. Returning true consumes the long
        // press so no item click follows.
        if (item.isSticky()) {
            Toast.makeText(this, R.string.dashboard_popup_item_already_exists, Toast.LENGTH_SHORT).show();
        } else {
            ClipData data = item.createClipData();
            DashboardItemShadowBuilder shadowBuilder = new DashboardItemShadowBuilder(this, item.getDashIconResource());
            view.startDrag(data, shadowBuilder, null, 0);
        }

        return true;
    }

    @Override
    public void onDragStart() {
        // Runs through the OnDragListener handed to the center layout's drag listener and closes
        // the drawer so the dashboard is open as a drop target.
        mDrawer.closeMenu();
    }

    //======================================================================================================================================================================================
    // Favorite dealers loader
    //======================================================================================================================================================================================

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries id and name of dealers whose is_favorite equals 1, unsorted; initMenu depends on
        // this column order.
        Uri uri = DealerProvider.CONTENT_URI;
        String[] projection = {"_id", "name"};

        String selection = "is_favorite = ?";
        String[] selectionArgs = {"1"};

        return new CursorLoader(this, uri, projection, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every load result, including each one after a restart, rebuilds the whole menu adapter.
        initMenu(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Noop
    }

    //======================================================================================================================================================================================
    // Drawer listeners
    //======================================================================================================================================================================================

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // Opening the drawer dismisses the drawer hint permanently and, if not yet learned,
        // schedules the drag-and-drop hint after 1 s; closing cancels a pending one but leaves an
        // overlay already on screen.
        if (newState == MenuDrawer.STATE_OPEN) {
            hideOverlayForever(OVERLAY_ID_DRAWER);
            if(!mPrefs.getBoolean(PREFS_USER_LEARNED_DRAG_DROP, false)) {
                mOverlayHandler.sendEmptyMessageDelayed(OVERLAY_ID_DRAG_DROP, 1000);
            }
        } else if(newState == MenuDrawer.STATE_CLOSED) {
            mOverlayHandler.removeMessages(OVERLAY_ID_DRAG_DROP);
        }
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
        // Noop
    }

    //======================================================================================================================================================================================
    // Default behavior listeners
    //======================================================================================================================================================================================

    @Override
    public void onBackPressed() {
        // Let overlay eat up Back key events
        if(mOverlay == null) {
            super.onBackPressed();
        }
    }
}
