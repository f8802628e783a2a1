package de.daldazo.servicenative.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

/**
 * Loads a drawable off the UI thread and reports it with its request code and load time.
 */
public class ResourceDrawableLoadAsyncTask extends AsyncTask<Void, Void, Drawable> {

    private final Resources mResources;
    private final OnLoadFinishedListener mListener;
    private final int mResourceId;

    /**
     * Returned unchanged, so one listener can tell several loads apart.
     */
    private final int mRequestCode;
    private long mStart;

    /**
     * Load Drawable with request code.
     * @param resources the resources.
     * @param resourceId the drawable resource id.
     * @param requestCode the request code.
     * @param listener the listener
     */
    public ResourceDrawableLoadAsyncTask(final Resources resources, final int resourceId, final int requestCode,
                                         final OnLoadFinishedListener listener) {

        mResources = resources;
        mRequestCode = requestCode;
        mListener = listener;
        mResourceId = resourceId;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Taken on the UI thread before the background work, so the elapsed time includes any
        // queue wait.
        mStart  = System.currentTimeMillis();
    }

    /**
     * Loads the drawable from resources.
     * @param params
     * @return the drawable.
     */
    @Override
    protected Drawable doInBackground(final Void... params) {
        // Resource lookup without a theme, run on the worker thread.
        return mResources.getDrawable(mResourceId);
    }

    @Override
    protected void onPostExecute(final Drawable drawable) {
        super.onPostExecute(drawable);
        // The listener is optional. Without one, the result is dropped.
        if (mListener != null) {
            mListener.onLoadFinished(mRequestCode, drawable, System.currentTimeMillis() - mStart);
        }
    }

    public interface OnLoadFinishedListener {

        /**
         * Gets called when Drawable has been loaded.
         * @param requestCode the request code.
         * @param drawable the drawable.
         * @param elapsedMilliseconds elapsed time for loading the drawable.
         */
        public void onLoadFinished(int requestCode, Drawable drawable, long elapsedMilliseconds);

    }

}
