package de.daldazo.servicenative.services;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.receivers.ConnectivityChangedReceiver;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the services that talk to the backend. A request that fails without
 * an answer from the backend (e.g. no network) queues the service with the
 * ConnectivityChangedReceiver, which starts it again once the device is online.
 */
public abstract class BackendService extends IntentService implements BackendRequestHandler.RequestListener {

    private final String mName;
    private Intent mIntent;

    public BackendService(String name) {
        super(name);
        mName = name;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mIntent = intent;
        sendRequests(intent);
    }

    /**
     * Sends the requests of this service, the responses go to onHandleResponse.
     */
    protected abstract void sendRequests(Intent intent);

    protected String getBackendUrl(String path) {
        return getString(R.string.backend_url) + path;
    }

    @Override
    public void onHandleError(String message, Throwable t) {
        Log.e(mName, message, t);
        if (t != null) {
            retryWhenConnected();
        }
    }

    private void retryWhenConnected() {
        try {
            JSONObject extras = new JSONObject();
            Bundle bundle = mIntent != null ? mIntent.getExtras() : null;
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    extras.put(key, bundle.get(key));
                }
            }
            ConnectivityChangedReceiver.addService(getClass(), extras);

            ComponentName receiver = new ComponentName(this, ConnectivityChangedReceiver.class);
            getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (JSONException e) {
            Log.e(mName, "retry", e);
        }
    }
}
