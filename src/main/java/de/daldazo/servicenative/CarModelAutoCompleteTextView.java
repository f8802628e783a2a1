/*
 * Auto-complete field that offers car model names read from the documents provider's tags table.
 * When the context is a BaseActivity, construction starts a loader. Each load result is filtered
 * to rows of type model, sorted by title and installed as a new adapter. getCarModel then maps the
 * typed text back to a known model by case-insensitive title match, or falls back to a model
 * carrying only the title.
 */
package de.daldazo.servicenative;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import de.daldazo.servicenative.content.DocumentsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * An AutoCompleteTextView that provides car models based on the tags table from the database.
 */
public class CarModelAutoCompleteTextView extends AutoCompleteTextView implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG_TYPE_MODEL = "model";
    /**
     * Loader ids are scoped to the activity's LoaderManager, so another loader there with this id
     * would collide with this one.
     */
    private static final int LOADER_MODELS_ID = Integer.MAX_VALUE;

    public CarModelAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public CarModelAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CarModelAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only a BaseActivity context starts the loader. In any other context no adapter is ever set,
     * and getCarModel returns the fallback. Two such views in one activity share the id, so
     * initLoader reuses the loader and the last view's callbacks win.
     */
    public void init(Context context) {
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            LoaderManager loaderManager = baseActivity.getLoaderManager();
            loaderManager.initLoader(LOADER_MODELS_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Fetches every column of every tags row. Type filtering happens in onLoadFinished, not in
        // the query.
        return new CursorLoader(getContext(), DocumentsProvider.TAGS_TABLE_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ArrayList<CarModel> carModels = new ArrayList<>();

        // Rewinds first, because the loader can deliver the same cursor again, already advanced by
        // an earlier pass.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            int idCol = data.getColumnIndex("_id_tag");
            int titleCol = data.getColumnIndex("title_tag");
            int brandCol = data.getColumnIndex("brand_tag");
            int typeCol = data.getColumnIndex("type_tag");

            int id = data.getInt(idCol);
            String title = data.getString(titleCol);
            String brand = data.getString(brandCol);
            String type = data.getString(typeCol);

            if (TAG_TYPE_MODEL.equals(type)) {
                // The integer id becomes a string, for example 42 becomes "42".
                CarModel carModel = new CarModel(title, id+"", brand);
                carModels.add(carModel);
            }
        }

        // Uses CarModel.compareTo, so "golf" and "Golf" sort next to each other.
        Collections.sort(carModels);
        updateModelAdapter(carModels);
    }

    /**
     * A new adapter replaces the old one on every load, so reloads never pile up duplicates.
     */
    private void updateModelAdapter(ArrayList<CarModel> carModels) {
        CarModel[] carModelArray = carModels.toArray(new CarModel[carModels.size()]);
        ArrayAdapter<CarModel> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, carModelArray);
        setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do
    }

    /**
     * Lowercases both sides with the default locale before comparing, so input "polo" matches
     * title "Polo". If titles repeat, the first match in sorted order wins.
     */
    public CarModel getCarModel() {
        String modelFromInput = getText().toString();
        // Before the first load finishes there is no adapter, so the fallback below is returned.
        if (getAdapter() != null) {
            @SuppressWarnings("unchecked")
            ArrayAdapter<CarModel> carModelArrayAdapter = (ArrayAdapter<CarModel>) getAdapter();

            for (int i = 0; i < carModelArrayAdapter.getCount(); i++) {
                CarModel carModel = carModelArrayAdapter.getItem(i);

                String modelFromAdapterLowerCase = carModel.title.toLowerCase(Locale.getDefault());
                String modelFromInputLowerCase = modelFromInput.toLowerCase(Locale.getDefault());

                if(modelFromInputLowerCase.equals(modelFromAdapterLowerCase) ) {
                    return carModel;
                }
            }
        }

        // No known model matches: return one carrying only the typed text
        return new CarModel(modelFromInput, "", "");
    }
}
