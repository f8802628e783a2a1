/*
 * Splash screen that starts the background sync services and shows the app version with a country
 * code. It runs migration and asset setup off the main thread and plays a logo and text animation.
 * A timer then opens the dashboard. When the window first gains focus, the text fades in, the
 * frame-animated logo loads asynchronously and the timer is scheduled. When nfz_enabled is true,
 * the end of each fade chains the next one through the Handler, and the timer waits longer to
 * leave room for it.
 */
package de.daldazo.servicenative;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.servicenative.content.DocumentsHelper;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.services.Apiv2SyncService;
import de.daldazo.servicenative.services.DealerUpdateService;
import de.daldazo.servicenative.services.ServiceListUpdateService;
import de.daldazo.servicenative.services.TagService;
import de.daldazo.servicenative.services.TipsListUpdateService;
import de.daldazo.servicenative.utils.Migration;
import de.daldazo.servicenative.utils.ResourceDrawableLoadAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity implements Animation.AnimationListener,
        ResourceDrawableLoadAsyncTask.OnLoadFinishedListener {

    private static final int FADE_IN = 0;
    private static final int FADE_OUT = 1;
    /**
     * Request code that marks the logo drawable in onLoadFinished.
     */
    private static final int LOGO_DRAWABLE = 1;

    /**
     * Guards against starting the logo's frame animation more than once.
     */
    protected boolean mAnimHasRun;
    /**
     * Counts fade animations started; zero means the splash sequence has not begun yet.
     */
    protected int mAnimationCount;
    protected Animation mFadeIn;
    protected Animation mFadeOut;
    protected ImageView mLogo;
    protected ImageView mTypo;
    protected AnimationStarter mAnimationStarter = new AnimationStarter(this);

    /**
     * Holds the activity only weakly, so delayed messages still queued after the activity is
     * destroyed do nothing.
     */
    static class AnimationStarter extends Handler {
        private final WeakReference<SplashActivity> mReference;

        public AnimationStarter(SplashActivity activity) {
            mReference = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mReference.get();
            if (activity != null) {
                activity.handleAnimation(msg.what);
            }
        }
    }

    @Override
    public void onLoadFinished(int requestCode, Drawable drawable, long loadTime) {
        if (requestCode == LOGO_DRAWABLE && drawable != null) {
            mLogo.setImageDrawable(drawable);
            if (!mAnimHasRun) {
                // The cast assumes splash_logo_animation loads as an AnimationDrawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) mLogo.getDrawable();
                animationDrawable.start();
                mAnimHasRun = true;
            }
        }
    }

    protected void handleAnimation(int what) {
        if (what == FADE_IN) {
            mTypo.startAnimation(mFadeIn);
            // Visibility is set alongside the animation so the view stays in the animated end
            // state once it completes.
            mTypo.setVisibility(View.VISIBLE);
        } else {
            mTypo.startAnimation(mFadeOut);
            mTypo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        startService(new Intent(this, TagService.class));
        startService(new Intent(this, Apiv2SyncService.class));
        startService(new Intent(this, TipsListUpdateService.class));
        startService(new Intent(this, ServiceListUpdateService.class));
        startService(new Intent(this, DealerUpdateService.class));

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // The country code is upper-cased with a fixed locale so the result does not depend on
            // the device language.
            String preferredCountry = getString(R.string.device_country).toUpperCase(Locale.US);
            String version = info.versionName + " " + preferredCountry;
            ((TextView)findViewById(R.id.build)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mTypo = (ImageView)findViewById(R.id.typo);
        mLogo = (ImageView)findViewById(R.id.logo);

        mFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mFadeIn.setAnimationListener(this);

        mFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mFadeOut.setAnimationListener(this);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if(getResources().getBoolean(R.bool.assistance_show_first_aid)) {
                    String assistance = getString(R.string.assistance_accident_first_measures_fallback);
                    if(!TextUtils.isEmpty(assistance)) {
                        DocumentsHelper.insertResponse(SplashActivity.this, assistance, DocumentsHelper.TYPE_FIRST_MEASURES);
                    }
                }

                Migration.update(SplashActivity.this);
                return null;
            }
        }.execute();

        if(getResources().getBoolean(R.bool.assistance_show_first_aid)) {
            // The presence of this directory in internal storage marks the asset copy as already
            // done, so the copy runs only while it is missing.
            File file = new File(getFilesDir().getPath() + "/first_measures");
            if (!file.exists()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        copyFileOrDir("first_measures");
                        return null;
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The count check stops later focus gains from restarting the sequence or scheduling
        // another dashboard launch.
        if (hasFocus && mAnimationCount == 0) {
            handleAnimation(FADE_IN);
            new ResourceDrawableLoadAsyncTask(getResources(), R.drawable.splash_logo_animation, LOGO_DRAWABLE, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Timer timer = new Timer();
            // The extra second with nfz_enabled covers the fade-out and second fade-in chained in
            // onAnimationEnd.
            int delay = getResources().getBoolean(R.bool.nfz_enabled) ? 3000 : 2000;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startDashBoard();
                }
            }, delay);
        }
    }

    protected void startDashBoard() {
        // Skips the launch if the activity is already finishing, for example after the user left
        // during the delay.
        if (!isFinishing()) {
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Recursively mirrors an asset path into the files directory. A path whose asset listing is
     * empty is treated as a single file. Example: "first_measures" holding "a.html" creates the
     * directory, then copies first_measures/a.html.
     */
    private void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[];
        try {
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = this.getFilesDir().getPath() + "/" + path;
                File dir = new File(fullPath);
                // Subdirectories are created before their contents are copied into them.
                if (!dir.exists())
                    dir.mkdir();
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("copyFileOrDir", "" + ex);
        }
    }

    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            String newFileName = this.getFilesDir().getPath() + "/" + filename;
            out = new FileOutputStream(newFileName);
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            Log.e("copyFile", "Error occured!", e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {
        // The count of animation starts drives the fade sequence in onAnimationEnd.
        mAnimationCount++;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (getResources().getBoolean(R.bool.nfz_enabled)) {
            // After the first fade-in ends, a fade-out follows in 400 ms. After that ends, the
            // text image is swapped and fades back in after 40 ms. A third end does nothing.
            if(mAnimationCount == 1){
                mAnimationStarter.sendEmptyMessageDelayed(FADE_OUT, 400);
            } else if (mAnimationCount == 2){
                mTypo.setImageResource(R.drawable.vwn_typo);
                mAnimationStarter.sendEmptyMessageDelayed(FADE_IN, 40);

            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the looping logo frames and pending fades when the screen is torn down.
        Drawable drawable = mLogo.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        mFadeIn.cancel();
        mFadeOut.cancel();
    }
}
