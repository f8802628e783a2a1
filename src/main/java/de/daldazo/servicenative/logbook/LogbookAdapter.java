/*
 * Turns logbook trip rows from a database cursor into a sticky-header list. Position 0 is a header
 * row with car details, current mileage and an export button. Later positions hold trips, with
 * "missing kilometres" rows inserted between them, grouped under date headers by julian day.
 * changeCursor converts the cursor into JSON objects once, and getView and getHeaderView read from
 * that list rather than the cursor. Trip rows are wrapped in undo views: a swipe marks one row id
 * as pending, and that id reaches the delete listener only when another row is swiped, the same
 * row is swiped again, or removePreviousContextualUndoIfPresent is called. The export button opens
 * a month picker, then a PDF/CSV chooser, then runs the chosen exporter on a background task.
 */
package de.daldazo.servicenative.logbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;
import de.daldazo.servicenative.logbook.content.LogbookProvider;
import de.daldazo.servicenative.logbook.export.AbstractExporter;
import de.daldazo.servicenative.logbook.export.CSVExporter;
import de.daldazo.servicenative.logbook.export.PDFExporter;
import de.daldazo.servicenative.logbook.utils.LogbookUtils;
import de.daldazo.servicenative.logbook.widget.ColorPickerCircleView;
import de.daldazo.servicenative.mycar.MyCarEditActivity;
import de.daldazo.servicenative.photo.BlurPhotoView;

import java.util.ArrayList;
import java.util.Calendar;

import net.cynelin.widgets.contextualundo.ContextualUndoAdapterInterface;
import net.cynelin.widgets.contextualundo.ContextualUndoView;
import net.cynelin.widgets.contextualundo.RemoveViewAnimatorListenerAdapter;
import net.cynelin.widgets.contextualundo.UndoListener;
import net.cynelin.widgets.dateslider.DateSlider;
import net.cynelin.widgets.dateslider.MonthYearDateSlider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must set the undo layout and undo button resource ids before any trip row is drawn, and
 * the click and delete listeners before rows are clicked or swiped; handleTrip throws
 * IllegalStateException while either resource id is still -1.
 */
public class LogbookAdapter extends BaseAdapter implements LogbookConstants, StickyListHeadersAdapter, SharedPreferences.OnSharedPreferenceChangeListener, UndoListener.OnUndoListener, ContextualUndoAdapterInterface, View.OnClickListener, DateSlider.OnDateSetListener {
    /**
     * KEY_TYPE holds one of the three TYPE_ values in every list item. The values double as view
     * types, so they must stay 0, 1 and 2 to match getViewTypeCount.
     */
    public static final String KEY_TYPE = "type";
    public static final int TYPE_TRIP = 0;
    public static final int TYPE_MISSING = 1;
    public static final int TYPE_FOOTER = 2;

    private String mImageUri;
    private String mBlurImageUri;
    private String mBigImageUri;
    private BlurPhotoView mBlurPhotoView;
    /**
     * Both resource ids stay -1 until their setters run, and -1 is the value handleTrip checks
     * for.
     */
    private int mLayoutResource = -1;
    private int mUndoButtonResource = -1;
    /**
     * Item id of the row currently showing its undo bar, meaning swiped but not yet deleted; -1
     * when there is none. Only one removal is pending at a time.
     */
    private int mCurrentRemovedViewId = -1;
    private final LayoutInflater mInflater;
    /**
     * Items in cursor order, trips with missing-distance rows between them; changeCursor replaces
     * the whole list.
     */
    private ArrayList<JSONObject> mObjects;
    private final SharedPreferences mPrefs;
    private int mColorcodePrivate;
    private int mColorcodeCommercial;
    /**
     * Despite the name, holds the odometer reading at the end of the first trip in the list, which
     * the header shows as the current mileage.
     */
    private int mStartKm;
    private final Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private RemoveViewAnimatorListenerAdapter.OnDeleteListener mOnDeleteListener;
    /**
     * Header widgets are kept so fillHeaderWithData can update the header in place once it exists;
     * they stay null until createHeaderView runs.
     */
    private TextView mMileageTextView;
    private TextView mModelTextView;
    private TextView mPlateTextView;
    private String mModel;
    private String mPlate;

    public LogbookAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mObjects = new ArrayList<JSONObject>();
        mPrefs = LogbookUtils.getPrefs(context);
        // Colours are cached here and refreshed by onSharedPreferenceChanged, so binding a row
        // never reads preferences.
        mColorcodePrivate = mPrefs.getInt(KEY_COLOR_PRIVATE, DEF_COLOR_PRIVATE);
        mColorcodeCommercial = mPrefs.getInt(KEY_COLOR_COMMERCIAL, DEF_COLOR_COMMERCIAL);
    }

    /**
     * Takes ownership of the cursor: createObjects closes it, so callers must not use it
     * afterwards.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == null) {
            mObjects = new ArrayList<JSONObject>();
        } else {
            mObjects = createObjects(cursor);
        }
        // The first item is always a trip, because createObjects never inserts a gap before the
        // first row. Example: start_km 12000 and driven_km 35 give 12035, which the header shows
        // and which is saved as KEY_CURRENT_KM.
        if (mObjects.size() >= 1) {
            JSONObject item = mObjects.get(0);
            int startKm = item.optInt("start_km");
            int drivenKm = item.optInt("driven_km");
            mStartKm = startKm + drivenKm;
            mPrefs.edit().putInt(KEY_CURRENT_KM, mStartKm).apply();
        } else if (mObjects.size() == 0) {
            mStartKm = 0;
            mPrefs.edit().putInt(KEY_CURRENT_KM, mStartKm).apply();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra position for the header row at 0, so an empty logbook still shows that row.
        return mObjects.size() + 1;
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject jo;
        // Position 0 and anything past the end get a fresh footer-type object with no julian_day,
        // so they render as the header row and get header id 0.
        if (position > 0 && position < mObjects.size() + 1) {
            jo = mObjects.get(position - 1);
        } else {
            jo = new JSONObject();
            try {
                jo.put(KEY_TYPE, TYPE_FOOTER);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three TYPE_ values returned by getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).optInt(KEY_TYPE);
    }

    @Override
    public long getItemId(int position) {
        // Positions, not database ids. Trip rows carry their database id on the undo view instead,
        // and that id is what onViewClicked and the removal logic use.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        JSONObject json = getItem(position);
        int type = json.optInt(KEY_TYPE);
        switch (type) {
            case TYPE_TRIP:
                view = handleTrip(convertView, parent, json);
                break;

            case TYPE_MISSING:
                view = handleMissing(convertView, parent, json);
                break;

            // The header layout is inflated and wired once per view; a recycled header keeps its
            // bound widgets and only its mileage text is refreshed.
            case TYPE_FOOTER:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.logbook_list_header, parent, false);
                    createHeaderView(convertView);
                }
                final TextView mileageView = (TextView) convertView.findViewById(R.id.logbook_list_mileage);
                mileageView.setText(mStartKm + " km");
                view = convertView;
                break;
        }
        return view;
    }

    /**
     * Binds trip data into the content view held by the undo wrapper, reusing that content when
     * the wrapper is recycled. The row's database id becomes both the content view id and the
     * wrapper's item id. A row whose id matches mCurrentRemovedViewId keeps showing its undo bar
     * after recycling; any other row shows its content with swipe offset and fade reset.
     */
    private View handleTrip(View oldView, ViewGroup parent, JSONObject json) {
        if (mLayoutResource == -1) {
            throw new IllegalStateException("Layout resource for undo views has not been set.");
        }
        if (mUndoButtonResource == -1) {
            throw new IllegalStateException("Undo button resource id has not been set.");
        }
        ContextualUndoView undoView = (ContextualUndoView) oldView;
        if (undoView == null) {
            undoView = new ContextualUndoView(mContext, mLayoutResource);
        }
        View view = undoView.getContentView();
        if (view == null) {
            view = mInflater.inflate(R.layout.logbook_adapter_trip, parent, false);
        }
        fillTripView(view, json);
        View undoButton = undoView.findViewById(mUndoButtonResource);
        // A new UndoListener is attached on every bind so it always targets this wrapper.
        undoButton.setOnClickListener(new UndoListener(undoView, this));
        undoView.updateContentView(view);
        undoView.setItemId(view.getId());
        restoreViewPosition(undoView);
        if (mCurrentRemovedViewId == view.getId()) {
            undoView.displayUndo();
        } else {
            undoView.displayContentView();
        }
        return undoView;
    }

    private View handleMissing(View view, ViewGroup parent, JSONObject json) {
        if (view == null) {
            view = mInflater.inflate(R.layout.logbook_adapter_missing, parent,
                    false);
        }
        fillMissingView(view, json);
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        JSONObject json = getItem(position);
        // Position 0, the car header, gets a placeholder layout instead of a date header. The
        // Boolean tag records which of the two layouts a view holds, so a recycled view of the
        // wrong kind is re-inflated; every returned view carries the tag, which the cast relies
        // on.
        boolean isFirstView = position == 0;
        View view = convertView;
        if (view == null || isFirstView != (Boolean) view.getTag()) {
            if (!isFirstView) {
                view = mInflater.inflate(R.layout.list_header, parent, false);
            } else {
                view = mInflater.inflate(R.layout.dummy_layout, parent, false);
            }
        }
        view.setTag(isFirstView);
        // fillHeaderView casts the view to TextView, so both header layouts must have a TextView
        // root.
        fillHeaderView(view, json);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows sharing a julian day share a sticky header. Missing rows carry the previous trip's
        // day, so they sit under that trip's header, and the header row has no day and gets 0.
        return getItem(position).optInt("julian_day");
    }


    private void fillHeaderView(View view, JSONObject json) {
        TextView date = (TextView) view;
        TypefaceUtils.setBook(date);
        int julianDay = json.optInt("julian_day");
        // Days of 0 or less, as for the header row, leave an invisible empty header.
        if (julianDay > 0) {
            date.setText(LogbookUtils.formatDate(julianDay));
            view.setVisibility(View.VISIBLE);
        } else {
            date.setText("");
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void fillTripView(View view, JSONObject json) {
        int id = json.optInt("_id");
        String goalName = json.optString("goal_name");
        int startKm = json.optInt("start_km");
        int drivenKm = json.optInt("driven_km");
        // Odometer reading at the trip's end, shown beside the destination.
        int goalKm = startKm + drivenKm;
        boolean privateUsage = (json.optInt("private_usage") > 0);
        String startName = json.optString("start_name");
        int refuel = json.optInt("num_refuels");
        ColorPickerCircleView indicator = (ColorPickerCircleView) view.findViewById(R.id.logbook_adapter_indicator);
        if (privateUsage) {
            indicator.setColor(mColorcodePrivate);
        } else {
            indicator.setColor(mColorcodeCommercial);
        }
        TextView goalNameTextView = (TextView) view.findViewById(R.id.logbook_adapter_goal_name);
        TextView goalKmTextView = (TextView) view.findViewById(R.id.logbook_adapter_goal_km);
        TextView startNameTextView = (TextView) view.findViewById(R.id.logbook_adapter_start_name);
        TextView drivenKmTextView = (TextView) view.findViewById(R.id.logbook_adapter_driven_km);
        // Shows the refuel icon at the right end of the distance text only when the trip has at
        // least one refuel; resource 0 removes it.
        drivenKmTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, refuel > 0 ? R.drawable.refuel_icon : 0, 0);
        goalNameTextView.setText(goalName);
        goalKmTextView.setText(goalKm + " km");
        startNameTextView.setText(startName);
        drivenKmTextView.setText(drivenKm + " km");
        // The view id carries the row's _id as an int, which handleTrip copies to the undo
        // wrapper.
        view.setId(id);
        TypefaceUtils.setBook(goalNameTextView, goalKmTextView, startNameTextView, drivenKmTextView);
    }

    private void fillMissingView(View view, JSONObject json) {
        int missing = json.optInt("driven_km");
        TextView kmMissingTextView = (TextView) view.findViewById(R.id.logbook_km_missing);
        // The missing kilometre count both picks the plural form and fills the format argument.
        kmMissingTextView.setText(mContext.getResources().getQuantityString(R.plurals.logbook_km_missing, missing, missing));
        TypefaceUtils.setBook(kmMissingTextView);
    }


    /**
     * Walks the cursor once, emitting one trip object per row and, before a row, a missing object
     * when that row's end reading does not meet the previous row's start reading. lastStartKm
     * starts at the first row's end reading, so the first row never produces a gap. Example with
     * readings falling row by row: the previous trip starts at 1200 and this trip starts at 1000
     * and drives 150, ending at 1150, so a missing row of 50 km with start_km 1150 is inserted.
     * The cursor is closed whether or not it had rows.
     */
    private static final ArrayList<JSONObject> createObjects(Cursor cursor) {
        ArrayList<JSONObject> objects = new ArrayList<JSONObject>();
        if (cursor.moveToFirst()) {
            int colId = cursor.getColumnIndex("_id");
            int colJulianDay = cursor.getColumnIndex("julian_day");
            int colTime = cursor.getColumnIndex("start_time");
            int colStartLat = cursor.getColumnIndex("start_lat");
            int colStartLng = cursor.getColumnIndex("start_lng");
            int colStartName = cursor.getColumnIndex("start_name");
            int colStartKm = cursor.getColumnIndex("start_km");
            int colGoalLat = cursor.getColumnIndex("goal_lat");
            int colGoalLng = cursor.getColumnIndex("goal_lng");
            int colGoalName = cursor.getColumnIndex("goal_name");
            int colDrivenKm = cursor.getColumnIndex("driven_km");
            int colPrivateUsage = cursor.getColumnIndex("private_usage");
            int colPurpose = cursor.getColumnIndex("purpose");
            int colNumRefuels = cursor.getColumnIndex("num_refuels");

            int lastJulianDay = -1;
            int lastStartKm = cursor.getInt(colStartKm) + cursor.getInt(colDrivenKm);
            while (!cursor.isAfterLast()) {
                int startKm = cursor.getInt(colStartKm);
                int drivenKm = cursor.getInt(colDrivenKm);
                // a gap between this trip's end and the following trip's start is shown as missing distance
                if (startKm + drivenKm != lastStartKm) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put(KEY_TYPE, TYPE_MISSING);
                        // The gap takes the day of the trip above it, so it groups under that
                        // trip's date header.
                        json.put("julian_day", lastJulianDay);
                        json.put("start_time", cursor.getLong(colTime));
                        json.put("start_km", startKm + drivenKm);
                        json.put("driven_km", lastStartKm - (startKm + drivenKm));
                    } catch (JSONException e) {
                    }
                    objects.add(json);
                }
                int julianDay = cursor.getInt(colJulianDay);
                JSONObject json = new JSONObject();
                try {
                    json.put(KEY_TYPE, TYPE_TRIP);
                    json.put("_id", cursor.getLong(colId));
                    json.put("julian_day", julianDay);
                    json.put("start_time", cursor.getLong(colTime));
                    // Coordinates are read as integers and converted to doubles by
                    // LogbookUtils.getDoubleFromE6.
                    json.put("start_lat", LogbookUtils.getDoubleFromE6(cursor.getInt(colStartLat)));
                    json.put("start_lng", LogbookUtils.getDoubleFromE6(cursor.getInt(colStartLng)));
                    json.put("start_name", cursor.getString(colStartName));
                    json.put("start_km", startKm);
                    json.put("goal_lat", LogbookUtils.getDoubleFromE6(cursor.getInt(colGoalLat)));
                    json.put("goal_lng", LogbookUtils.getDoubleFromE6(cursor.getInt(colGoalLng)));
                    json.put("goal_name", cursor.getString(colGoalName));
                    json.put("driven_km", drivenKm);
                    json.put("private_usage", cursor.getInt(colPrivateUsage));
                    json.put("purpose", cursor.getString(colPurpose));
                    json.put("num_refuels", cursor.getInt(colNumRefuels));
                } catch (JSONException e) {
                }
                objects.add(json);
                // lastStartKm is the target for the next gap check: the following row must end
                // where this one starts.
                lastJulianDay = julianDay;
                lastStartKm = startKm;
                cursor.moveToNext();
            }
        }
        cursor.close();
        return objects;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(KEY_COLOR_PRIVATE)) {
            mColorcodePrivate = sharedPreferences.getInt(KEY_COLOR_PRIVATE, DEF_COLOR_PRIVATE);
        } else if (key.equals(KEY_COLOR_COMMERCIAL)) {
            mColorcodeCommercial = sharedPreferences.getInt(KEY_COLOR_COMMERCIAL, DEF_COLOR_COMMERCIAL);
        }
        // Any key change triggers a redraw, including keys this adapter does not cache.
        notifyDataSetChanged();
    }

    @Override
    public void onUndo() {
        // Undo only forgets the pending id; nothing has been deleted yet, so there is no data to
        // restore.
        clearCurrentRemovedView();
    }

    protected void clearCurrentRemovedView() {
        mCurrentRemovedViewId = -1;
    }

    @Override
    public void onViewSwiped(View dismissView, int dismissPosition) {
        // A swipe on a row showing content puts it into undo state and records its id as pending.
        // A swipe on a row already showing undo commits whatever id is pending.
        if (dismissView instanceof ContextualUndoView) {
            ContextualUndoView contextualUndoView = (ContextualUndoView) dismissView;
            if (contextualUndoView.isContentDisplayed()) {
                restoreViewPosition(contextualUndoView);
                contextualUndoView.displayUndo();
                // This must run before the new id is stored, otherwise performRemoval would delete
                // the row just swiped instead of the earlier one.
                removePreviousContextualUndoIfPresent();
                setCurrentRemovedView((int) contextualUndoView.getItemId());
            } else if (mCurrentRemovedViewId != -1) {
                performRemoval();
            }
        }
    }

    @Override
    public void onListScrolled() {
    }

    @Override
    public void onViewClicked(View view, int position) {
        // Non-trip rows report their position as id; trip rows report their database id. Clicks on
        // the row awaiting deletion are ignored, and the listener receives a null AdapterView, so
        // it must not rely on that argument.
        long id = getItemId(position);
        if (view instanceof ContextualUndoView) {
            ContextualUndoView contextualUndoView = (ContextualUndoView) view;
            id = contextualUndoView.getItemId();
            if (mCurrentRemovedViewId == id) {
                return;
            }
        }
        mOnItemClickListener.onItemClick(null, view, position, id);
    }

    private void restoreViewPosition(View view) {
        // Clears any swipe translation and fade left on a recycled or swiped view.
        view.setAlpha(1f);
        view.setTranslationX(0);
    }

    /**
     * Commits the pending deletion, if there is one, through the delete listener.
     */
    public void removePreviousContextualUndoIfPresent() {
        if (mCurrentRemovedViewId != -1) {
            performRemoval();
        }
    }

    private void setCurrentRemovedView(int currentRemovedViewId) {
        mCurrentRemovedViewId = currentRemovedViewId;
    }

    private void performRemoval() {
        // The delete listener receives a fresh undo view carrying only the pending id, not the
        // on-screen row, so it must identify the item through getItemId alone. The pending id is
        // cleared afterwards.
        ContextualUndoView dummyView = new ContextualUndoView(mContext, mLayoutResource);
        dummyView.setItemId(mCurrentRemovedViewId);
        mOnDeleteListener.onDeleteItem(dummyView);
        clearCurrentRemovedView();
    }

    @Override
    public void setLayoutResource(int layoutResource) {
        mLayoutResource = layoutResource;
    }

    @Override
    public void setUndoButtonResource(int undoButtonResource) {
        mUndoButtonResource = undoButtonResource;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setOnDeleteListener(RemoveViewAnimatorListenerAdapter.OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The only view this adapter registers itself on is the header's export button.
        export();
    }

    public void setCarInformation(Cursor data) {
        // Only the first car row is read; an empty cursor leaves the cached car values unchanged.
        if (data.moveToFirst()) {
            fillHeaderWithData(data);
        }
    }

    /**
     * Values are cached in fields so a header created later by createHeaderView can show them, and
     * widgets that already exist are updated directly. The thumbnail is shown when either the
     * small or the big image path is set, and hidden otherwise.
     */
    private void fillHeaderWithData(Cursor data) {
        if (data != null) {
            mModel = data.getString(data.getColumnIndex("model"));
            mPlate = data.getString(data.getColumnIndex("plate"));
            mImageUri = data.getString(data.getColumnIndex("image_uri"));
            mBigImageUri = data.getString(data.getColumnIndex("big_uri"));
            mBlurImageUri = data.getString(data.getColumnIndex("blur_uri"));
            if (mBlurPhotoView != null) {
                if (mImageUri == null && mBigImageUri == null) {
                    mBlurPhotoView.getThumbnail().setVisibility(View.GONE);
                    mBlurPhotoView.getThumbnail().setOnClickListener(null);
                } else {
                    mBlurPhotoView.getThumbnail().setVisibility(View.VISIBLE);
                    mBlurPhotoView.getThumbnail().setOnClickListener(null);
                    mBlurPhotoView.setBasePath(MyCarEditActivity.PATH_MYCAR_PHOTO);
                    mBlurPhotoView.setThumbnailPath(mImageUri);
                    mBlurPhotoView.setBigImagePath(mBigImageUri);
                    mBlurPhotoView.setBlurPath(mBlurImageUri);
                }
            }
            if (mModelTextView != null) {
                mModelTextView.setText(mModel);
            }
            if (mPlateTextView != null) {
                mPlateTextView.setText(mPlate);
            }
        }
    }

    /**
     * Runs once per newly inflated header view. It keeps references to the header widgets in
     * fields and fills them from the cached car data, so the header shows car details even when
     * setCarInformation ran first.
     */
    private void createHeaderView(View convertView) {
        mBlurPhotoView = (BlurPhotoView) convertView.findViewById(R.id.logbook_photo);
        if (mImageUri == null && mBigImageUri == null) {
            mBlurPhotoView.getThumbnail().setVisibility(View.GONE);
            mBlurPhotoView.getThumbnail().setOnClickListener(null);
        } else {
            mBlurPhotoView.getThumbnail().setVisibility(View.VISIBLE);
            mBlurPhotoView.getThumbnail().setOnClickListener(null);
            mBlurPhotoView.setBasePath(MyCarEditActivity.PATH_MYCAR_PHOTO);
            mBlurPhotoView.setThumbnailPath(mImageUri);
            mBlurPhotoView.setBigImagePath(mBigImageUri);
            mBlurPhotoView.setBlurPath(mBlurImageUri);
        }
        mModelTextView = (TextView) convertView.findViewById(R.id.logbook__list_model_name);
        mModelTextView.setText(mModel);
        mPlateTextView = (TextView) convertView.findViewById(R.id.logbook_list_plate_name);
        mPlateTextView.setText(mPlate);
        mMileageTextView = (TextView) convertView.findViewById(R.id.logbook_list_mileage);
        Button exportButton = (Button) convertView.findViewById(R.id.export_button);
        exportButton.setOnClickListener(this);
        TypefaceUtils.setSemibold(exportButton);
        TypefaceUtils.setBook(mModelTextView, mPlateTextView, mMileageTextView);

    }

    private void export() {
        // The picker's dates come from the trips with the lowest and highest mileage, read fresh
        // from the provider rather than from the adapter list.
        Calendar dayMin = LogbookUtils.getCalendar(getFirstJulianDay());
        Calendar dayMax = LogbookUtils.getCalendar(getLastJulianDay());

        // The anonymous subclass only overrides the title; the chosen month comes back to this
        // adapter through onDateSet.
        MonthYearDateSlider dateSlider = new MonthYearDateSlider(mContext, this, dayMax, dayMin, dayMax) {
            @Override
            protected int getTitleResId() {
                return R.string.logbook_common_dialog_export_title_s;
            }
        };
        dateSlider.show();
    }

    private int getFirstJulianDay() {
        int julianDayMin = -1;
        // Sorted by odometer, so the first row is the lowest-mileage trip; with no trips the day
        // falls back to today.
        Cursor cursor = mContext.getContentResolver().query(LogbookProvider.TRACKS_URI, new String[]{"julian_day"}, null, null, "start_km ASC");
        if (cursor.moveToFirst()) {
            julianDayMin = cursor.getInt(cursor.getColumnIndex("julian_day"));
        }
        cursor.close();
        if (julianDayMin < 0) {
            julianDayMin = LogbookUtils.getJulianDay(System.currentTimeMillis());
        }
        return julianDayMin;
    }

    private int getLastJulianDay() {
        int julianDayMax = -1;
        // Mirrors getFirstJulianDay with descending order, so the first row is the highest-mileage
        // trip, again falling back to today.
        Cursor cursor = mContext.getContentResolver().query(LogbookProvider.TRACKS_URI, new String[]{"julian_day"}, null, null, "start_km DESC");
        if (cursor.moveToFirst()) {
            julianDayMax = cursor.getInt(cursor.getColumnIndex("julian_day"));
        }
        cursor.close();
        if (julianDayMax < 0) {
            julianDayMax = LogbookUtils.getJulianDay(System.currentTimeMillis());
        }
        return julianDayMax;
    }

    @Override
    public void onDateSet(DateSlider view, final Calendar selectedDate) {
        // The order here must match the which values in the click handler: 0 exports PDF and 1
        // exports CSV.
        String[] actions = new String[] {
                mContext.getString(R.string.logbook_export_action_pdf),
                mContext.getString(R.string.logbook_export_action_csv),
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.logbook_common_dialog_export_chooser_title);
        builder.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, actions), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        exportTrips(selectedDate, true);
                        break;
                    case 1:
                        exportTrips(selectedDate, false);
                        break;
                }
            }
        });
       AlertDialog dialog = builder.create();
        // Tapping outside dismisses the chooser without exporting.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Builds and saves the export off the main thread while an indeterminate, non-cancelable
     * progress dialog blocks the UI. Three outcomes reach onPostExecute: null when a non-empty
     * export failed to save, which only closes the dialog; an empty exporter, which shows a toast;
     * or a saved exporter, whose result is shared.
     */
    protected void exportTrips(final Calendar date, final boolean asPDF) {
        AsyncTask<Void, Void, AbstractExporter> task = new AsyncTask<Void, Void, AbstractExporter>() {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.common_dialog_loading_message), true, false);
            }

            @Override
            protected AbstractExporter doInBackground(Void... params) {
                AbstractExporter exporter;
                if (asPDF) {
                    exporter = new PDFExporter(mContext, date);
                } else {
                    exporter = new CSVExporter(mContext, date);
                }
                // Empty exports are not written to a file but are still returned, so onPostExecute
                // can tell the user there was nothing to export.
                if (! exporter.isEmpty() && ! exporter.saveToFile()) {
                    exporter = null;
                }
                return exporter;
            }

            @Override
            protected void onPostExecute(AbstractExporter result) {
                mProgressDialog.dismiss();
                if (result != null) {
                    if (result.isEmpty()) {
                        Toast.makeText(mContext, R.string.logbook_export_alert_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        result.shareResult();
                    }
                }
            }
        };
        task.execute();
    }

}
