package de.daldazo.servicenative;

import android.app.Activity;
import android.os.Bundle;

import de.daldazo.servicenative.utils.FlurryHelper;

/**
 * Opens and closes the analytics session for every activity of the app.
 */
public class ApplicationCallbacks implements android.app.Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FlurryHelper.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        FlurryHelper.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
