/*
 * Only the resume and pause callbacks change SDK state. Resume closes any session left open for
 * over a second and opens a new one. Pause ends the current session and records when the app went
 * inactive. The other five callbacks only write a log line, which GalranorCoreSDK.log prints only
 * when debug mode is on.
 */
package com.galranor.scatesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards activity lifecycle callbacks to GalranorCoreSDK session tracking. Every callback logs the
 * activity's simple class name.
 */
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        GalranorCoreSDK.log("Activity created: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        GalranorCoreSDK.log("Activity started: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        GalranorCoreSDK.log("Activity resumed: " + activity.getClass().getSimpleName());

        // Runs on every activity resume. When the app switches from one of its activities to
        // another, the first activity's pause ends the old session and this call starts the next
        // one.
        GalranorCoreSDK.onActivityResumed();

    }

    @Override
    public void onActivityPaused(Activity activity) {
        GalranorCoreSDK.log("Activity paused: " + activity.getClass().getSimpleName());
        GalranorCoreSDK.onActivityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        GalranorCoreSDK.log("Activity stopped: " + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        GalranorCoreSDK.log("Activity save instance state: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        GalranorCoreSDK.log("Activity destroyed: " + activity.getClass().getSimpleName());
    }
}
