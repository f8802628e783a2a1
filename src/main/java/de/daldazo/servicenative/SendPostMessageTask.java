/*
 * Sends one POST request from a background task and passes the response body to a listener, tagged
 * with the id given at construction. The id lets a single listener tell apart several concurrent
 * requests. Errors only print a stack trace, and the listener is not called for them.
 */
package de.daldazo.servicenative;

import android.os.AsyncTask;
import android.util.Log;

import de.daldazo.servicenative.utils.BackendRequestHandler;

public class SendPostMessageTask extends AsyncTask<Void, Void, Void> {

    final int id;
    final OnResponseListener listener;
    final String uri;
    final String params;
    final String contentType;

    public SendPostMessageTask(OnResponseListener listener, int id, String url, String params, String contentType) {
        this.id = id;
        this.listener = listener;
        this.uri = url;
        this.params = params;
        this.contentType = contentType;
    }

    @Override
    protected Void doInBackground(Void... params) {

        Log.i("url", uri + "");
        Log.i("params", this.params + "");

        // The 0 is passed as the request code and is ignored by the response callback, which uses
        // the task's own id instead.
        BackendRequestHandler.sendPOSTRequest(uri, this.params, 0, contentType, new BackendRequestHandler.RequestListener() {
            @Override
            public void onHandleResponse(String response, int what) {
                listener.onResponse(response, id);
            }

            @Override
            public void onHandleError(String url, Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        return null;
    }

    public interface OnResponseListener {
        public void onResponse(String response, int id);
    }
}
