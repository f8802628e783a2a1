package de.daldazo.servicenative.services;

import android.content.Context;
import android.content.Intent;

import de.daldazo.servicenative.Constants;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the warning-light symbols into the preference SP_KEY_SYMBOLS.
 */
public class Apiv2SyncService extends BackendService {

    public Apiv2SyncService() {
        super("Apiv2SyncService");
    }

    @Override
    protected void sendRequests(Intent intent) {
        BackendRequestHandler.sendGETRequest(getBackendUrl("symbols"), null, 0, this);
    }

    @Override
    public void onHandleResponse(String response, int id) {
        try {
            JSONArray symbols = new JSONArray(response);
            getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                    .putString("SP_KEY_SYMBOLS", symbols.toString()).commit();
        } catch (JSONException e) {
            onHandleError(e.getMessage(), null);
        }
    }
}
