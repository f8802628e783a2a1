package de.daldazo.servicenative.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.assistance.Contract;
import de.daldazo.servicenative.utils.BackendRequestHandler;

/**
 * Sends a breakdown request with the user's, car's and location data of the
 * intent and answers with an ordered broadcast: the case id of the backend on
 * success, an error otherwise.
 */
public class BreakdownRequestService extends BackendService {

    public BreakdownRequestService() {
        super("BreakdownRequestService");
    }

    @Override
    protected void sendRequests(Intent intent) {
        Uri.Builder params = new Uri.Builder();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                params.appendQueryParameter(key, String.valueOf(extras.get(key)));
            }
        }
        String query = params.build().getEncodedQuery();
        BackendRequestHandler.sendPOSTRequest(getBackendUrl("breakdown"), query != null ? query : "", 0, null, this);
    }

    @Override
    public void onHandleResponse(String response, int requestId) {
        int id = JSONObjectHelper.create(response).optInt("id");
        if (id != 0) {
            Intent intent = new Intent(Contract.INTENT_ACTION_SUCCESS);
            intent.putExtra("id", id);
            sendAnswer(intent);
        } else {
            onHandleError("no case id: " + response, null);
        }
    }

    /**
     * The user waits for the answer and may call instead, so a failed request
     * is not queued for later.
     */
    @Override
    public void onHandleError(String message, Throwable t) {
        Log.e("BreakdownRequestService", message, t);
        sendAnswer(new Intent(Contract.INTENT_ACTION_ERROR));
    }

    private void sendAnswer(Intent intent) {
        intent.setPackage(getPackageName());
        sendOrderedBroadcast(intent, null);
    }
}
