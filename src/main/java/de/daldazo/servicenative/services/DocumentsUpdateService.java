package de.daldazo.servicenative.services;

import android.content.Context;
import android.content.Intent;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.content.DocumentsHelper;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the documents of some document types and stores for each type whether
 * it holds any documents under its preference key.
 */
public abstract class DocumentsUpdateService extends BackendService {

    private final int[] mTypes;
    private final String[] mPreferenceKeys;

    public DocumentsUpdateService(String name, int[] types, String[] preferenceKeys) {
        super(name);
        mTypes = types;
        mPreferenceKeys = preferenceKeys;
    }

    @Override
    protected void sendRequests(Intent intent) {
        for (int type : mTypes) {
            BackendRequestHandler.sendGETRequest(getBackendUrl("documents/" + type), null, type, this);
        }
    }

    @Override
    public void onHandleResponse(String response, int type) {
        DocumentsHelper.insertResponse(this, response, type);
        try {
            JSONArray documents = new JSONObject(response).optJSONArray("documents");
            for (int i = 0; i < mTypes.length; i++) {
                if (mTypes[i] == type && mPreferenceKeys[i] != null) {
                    getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                            .putBoolean(mPreferenceKeys[i], documents != null && documents.length() > 0).commit();
                }
            }
        } catch (JSONException e) {
            onHandleError(e.getMessage(), null);
        }
    }
}
