/*
 * Shows a stored trip on a map and, when the user taps the screenshot control, captures the map as
 * a bitmap, writes it as a PNG to private app storage and finishes. The trip id arrives as the
 * "id" extra. The map is obtained in onResume, and a TripLoaderTask draws the trip on it. The
 * result starts as canceled and becomes RESULT_OK, with the trip id attached, only after the write
 * completes without an IOException.
 */
package de.daldazo.servicenative.tour;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.tour.map.TripLoaderTask;
import de.daldazo.servicenative.utils.FlurryHelper;
import de.daldazo.servicenative.utils.MapsUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotActivity extends BaseActivity implements View.OnClickListener, GoogleMap.SnapshotReadyCallback {

    /**
     * Name of the file in the app's private files directory that receives the PNG.
     */
    public static final String SCREENSHOT_IMAGE_FILE = "tour_screenshot.png";

    /**
     * -1 when the intent carries no "id" extra, in which case no trip is loaded.
     */
    private long mTrackId;

    private GoogleMap mMap;
    private TripLoaderTask mLoaderTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maps is initialized before the layout holding the map fragment is inflated.
        MapsInitializer.initialize(this);

        setContentView(R.layout.trip_screenshot);
        mActionBar.setTitle(R.string.trips_screenshot_title);

        findViewById(R.id.trip_screenshot).setOnClickListener(this);

        // Leaving before a screenshot is saved gives the caller RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        // The instruction dialog is shown on every creation of the activity.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.trips_screenshot_dialog_title);
        b.setMessage(R.string.trips_screenshot_dialog_message);
        b.setPositiveButton(R.string.common_ok, null);
        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(true);
        d.show();

        mTrackId = getIntent().getLongExtra("id", -1);
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map is fetched only while the field is null; if getMap returns null, the field stays
        // null and the next onResume tries again.
        if (null == mMap) {
            mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.extMapFragment)).getMap();
            if (null == mMap) {
                Log.e("", "Error: mMap==null");
            } else {
                mMap.getUiSettings().setZoomControlsEnabled(false);
                MapsUtils.restoreView(this, mMap);

                if (-1 != mTrackId) {
                    reloadTrip();
                }
            }
        }
    }

    private void reloadTrip() {
        // A load that is still running is cancelled before a new one starts.
        if (null != mLoaderTask) {
            mLoaderTask.cancel(true);
        }

        mLoaderTask = new TripLoaderTask(this, mTrackId, mMap, null);
        mLoaderTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A load still in progress is cancelled when the activity is destroyed.
        if (null != mLoaderTask) {
            mLoaderTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.trip_screenshot:
            // Taps before the map is available are ignored; the snapshot arrives later in
            // onSnapshotReady.
            if (null != mMap) {
                mMap.snapshot(this);
            }
            break;
        }
    }

    @Override
    public void onSnapshotReady(final Bitmap bitmap) {
        // The file is written off the main thread while a non-cancelable progress dialog is shown;
        // onPostExecute then sets the result and closes the activity.
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog mProgressDialog;
            // Set when opening or writing the file throws, and it decides between RESULT_OK and
            // RESULT_CANCELED.
            private boolean mFailed;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(ScreenshotActivity.this, null,
                        getString(R.string.common_dialog_loading_message), true, false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                FileOutputStream fos = null;
                try {
                    fos = openFileOutput(SCREENSHOT_IMAGE_FILE, MODE_PRIVATE);
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                    mFailed = true;
                } finally {
                    // fos is still null when openFileOutput fails, so there is nothing to close;
                    // an error while closing is swallowed.
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mProgressDialog.dismiss();

                Intent intent = new Intent();
                // The trip id is returned on failure too, so the caller can tell which trip the
                // result belongs to.
                intent.putExtra("id", mTrackId);
                setResult(mFailed ? RESULT_CANCELED : RESULT_OK, intent);
                finish();
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Begins the analytics event that onStop ends under the same string resource.
        FlurryHelper.logEvent(this, R.string.flurry_my_trips);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryHelper.stopEventLog(this, R.string.flurry_my_trips);
    }

}
