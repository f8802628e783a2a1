package de.daldazo.servicenative.utils;

import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Both methods block until the response arrives, so callers run them off the main thread. The
 * listener is called on the calling thread.
 */
public class BackendRequestHandler {
    /**
     * This will execute a HTTP POST synchronously and might be used to call a
     * webservice.
     * 
     * @param url
     *            will be called.
     * @param params
     *            will be send to the webserver.
     * @param requestId
     *            is passed back to the listener together with the response.
     * @param requestMediaType
     *            the content type of the request body; if null,
     *            application/x-www-form-urlencoded is used.
     * @param listener
     *            will be executed on finishing request with result or error
     *            message.
     */
    public static void sendPOSTRequest(String url, String params, int requestId,
            String requestMediaType, RequestListener listener) {

        try {
            URL uri = new URL(url);

            // A new client per call, so no connection pool or settings are shared between
            // requests.
            OkHttpClient client = new OkHttpClient();
            // restrict the client to HTTP/1.1
            client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

            // set the right media type to ensure the right data type
            // transmission
            MediaType mediaType = null;
            if (requestMediaType != null) {
                mediaType = MediaType.parse(requestMediaType);
            } else {
                // Without a media type the body is sent as form data, so params must already be
                // form encoded, e.g. "a=1&b=2".
                mediaType = MediaType
                        .parse("application/x-www-form-urlencoded");
            }

            RequestBody body = RequestBody.create(mediaType, params);

            Request request = new Request.Builder().url(uri).post(body).build();

            Response response = client.newCall(request).execute();
            // Only 200 counts as success; any other status, including other 2xx codes, goes to
            // onHandleError with a null throwable.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                String result = response.body().string();
                // requestId reaches the listener only on success; onHandleError receives no id.
                listener.onHandleResponse(result, requestId);
            } else {
                // The unread body is closed so the connection is released.
                response.body().close();
                String message = response.message() + " uri:" + url
                        + " params: " + params;
                listener.onHandleError(message, null);
            }

        } catch (Exception e) {
            // getMessage() may be null, in which case the text starts with "null".
            String message = e.getMessage() + " uri: " + url + " params: "
                    + params;
            listener.onHandleError(message, e);
        }
    }

    /**
     * This will execute a HTTP GET synchronously and might be used to call a
     * webservice.
     * 
     * @param url
     *            will be called.
     * @param params
     *            will be appended as query to the url.
     * @param requestId
     *            is passed back to the listener together with the response.
     * @param listener
     *            will be executed on finishing request with result or error
     *            message.
     */
    public static void sendGETRequest(String url, String params, int requestId,
            RequestListener listener) {
        try {
            // A null or empty params adds no "?". Params are appended as given, with no encoding.
            String query = TextUtils.isEmpty(params) ? "" : ("?" + params);
            URL uri = new URL(url + query);

            OkHttpClient client = new OkHttpClient();
            // restrict the client to HTTP/1.1
            client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

            Request request = new Request.Builder().url(uri).build();

            Response response = client.newCall(request).execute();

            if (response.code() == HttpURLConnection.HTTP_OK) {
                String result = response.body().string();

                listener.onHandleResponse(result, requestId);
            } else {
                response.body().close();
                String message = response.message() + " uri:" + url
                        + " params: " + params;
                listener.onHandleError(message, null);
            }
        } catch (Throwable t) {
            // Unlike the POST variant this catches Throwable, so errors such as OutOfMemoryError
            // also reach the listener.
            String message = t.getMessage() + " uri: " + url + " params: "
                    + params;
            listener.onHandleError(message, t);
        }
    }

    public static interface RequestListener {
        public void onHandleResponse(String response, int id);

        public void onHandleError(String message, Throwable t);
    }
}
