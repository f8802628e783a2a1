/*
 * Turns the camera flash into a torch and can blink it on a repeating on/off pattern. Touches on
 * the two buttons become clicks that toggle the torch or the pattern, and then refresh the button
 * images from mTorchEnabled and mSosRunning. A Timer steps through the pattern every 400 ms on its
 * own thread, while each change to the flash hardware is posted to the UI thread through flashOn
 * and flashOff. The camera is opened in onResume and freed in onPause unless the light is on or
 * blinking, so it stays held while the activity is in the background.
 */
package de.daldazo.servicenative.flash;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.FlurryHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FlashActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Blink pattern read one character per 400 ms tick, where '1' means flash on and '0' means
     * off; its 34 characters make one cycle of 13.6 seconds.
     */
    private static String SOS = "0001010100011101110111000101010000";

    private ImageView mFlashButton;

    private ImageView mSosButton;

    private SurfaceHolder mHolder;

    private Camera mCamera;

    private Parameters mParameters;

    private Timer mTimer;

    private boolean mSosRunning;

    /**
     * Set only inside the UI-thread runnables, so it reflects the hardware state after posted work
     * has run, not the moment flashOn or flashOff is called.
     */
    private boolean mFlashOn;

    /**
     * The state the user asked for; it drives the flash button image and is toggled even when the
     * device has no flash.
     */
    private boolean mTorchEnabled;

    private boolean mRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash);
        
        mActionBar.setTitle(R.string.flashlight_title);

        mFlashButton = (ImageView) findViewById(R.id.flash);
        mSosButton = (ImageView) findViewById(R.id.sos);
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview);
        mHolder = preview.getHolder();

        mFlashButton.setOnTouchListener(this);
        mSosButton.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while the flash is on, because onPause then kept the existing camera open.
        if (hasFlash() && !mFlashOn) {
            try {
                mCamera = Camera.open();
                mParameters = mCamera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the camera while the light is on or blinking so it keeps working in the
        // background; onDestroy still releases it.
        if (!mFlashOn && !mSosRunning) {
            releaseCamera();
        }
    }

    /**
     * Stops the timer first so no further pattern ticks are scheduled once the camera is released.
     */
    private synchronized void releaseCamera() {
        stopTimer();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        // ACTION_DOWN returns true so this view keeps receiving the gesture and gets the matching
        // ACTION_UP, which is where the click is fired.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                runPressAnimation(v);
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                runReleaseAnimation(v);
                onClick(v);
                break;

            default:
                break;
        }

        return result;
    }

    private void runReleaseAnimation(View v) {
        v.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(200);
    }

    private void runPressAnimation(View v) {
        v.animate().scaleX(0.9f).scaleY(0.9f).setInterpolator(new DecelerateInterpolator()).setDuration(200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash:
                toggleFlash();
                break;
            case R.id.sos:
                toggleSos();
                break;

            default:
                break;
        }
        // Runs right after the toggle and uses the flags set synchronously; the actual flash
        // change is still queued on the UI thread.
        updateUI();
    }

    private void toggleFlash() {
        // Turning the torch off also ends a running pattern, because stopTimer clears mSosRunning.
        if (mTorchEnabled) {
            flashOff();
            stopTimer();
        } else {
            flashOn();
        }
        mTorchEnabled = !mTorchEnabled;
    }

    private void toggleSos() {
        // Stopping the pattern leaves the torch steadily on, and mTorchEnabled stays true as
        // startTimer set it.
        if (mSosRunning) {
            stopTimer();
            flashOn();
        } else {
            startTimer();
        }
    }

    private void updateUI() {
        if (hasFlash()) {
            mSosButton.setImageResource(mSosRunning ? R.drawable.sos_on : R.drawable.sos_off);
            mFlashButton.setImageResource(mTorchEnabled ? R.drawable.flash_on : R.drawable.flash_off);
        } else {
            mFlashButton.setImageResource(
                    mTorchEnabled ? R.drawable.flash_on_no_camera : R.drawable.flash_off);
            mSosButton.setImageResource(
                    mSosRunning ? R.drawable.sos_on_no_camera : R.drawable.sos_off);
        }
    }

    private void startTimer() {
        mTimer = new Timer();
        // The first tick runs immediately, then one follows every 400 ms.
        mTimer.scheduleAtFixedRate(new SOSTask(), 0, 400);
        mSosRunning = true;
        mTorchEnabled = true;
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        mSosRunning = false;
    }

    private class SOSTask extends TimerTask {

        private int mCurrentIndexInSos = 0;

        @Override
        public void run() {

            // The increment happens before the read, so the first tick uses index 1; after index
            // 33 it wraps to 0, so later cycles include index 0.
            mCurrentIndexInSos++;
            if (mCurrentIndexInSos >= SOS.length()) {
                mCurrentIndexInSos = 0;
            }

            char current = SOS.charAt(mCurrentIndexInSos);

            // Posts a change only when the pattern character differs from mFlashOn, which is read
            // here on the timer thread.
            if (current == '1' && !mFlashOn) {
                flashOn();
            } else if (current == '0' && mFlashOn) {
                flashOff();
            }

        }

    }

    private Runnable runFlashOn = new Runnable() {

        @Override
        public void run() {
            if (mCamera != null && mParameters != null) {
                if (hasFlash()) {
                    try {
                        // The preview is bound to the layout's surface and started before torch
                        // mode is applied; an IOException is only printed, and the torch is still
                        // requested.
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mCamera.startPreview();
                    mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(mParameters);
                }

                // Marked on whenever a camera and its parameters are held, even if the flash
                // feature check fails.
                mFlashOn = true;
            }
        }
    };

    public void flashOn() {
        runOnUiThread(runFlashOn);
    }

    private Runnable runFlashOff = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null && mParameters != null) {
                if (hasFlash()) {
                    mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(mParameters);
                }
                mFlashOn = false;
            }
        }
    };

    public void flashOff() {
        runOnUiThread(runFlashOff);
    }

    private boolean hasFlash() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopEventLog in onStop so the analytics event spans the activity's visible
        // period.
        FlurryHelper.logEvent(this, R.string.flurry_flashlight);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.stopEventLog(this, R.string.flurry_flashlight);
    }

}
