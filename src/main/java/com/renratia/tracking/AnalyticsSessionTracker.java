/*
 * init sets up Mixpanel, then Adjust with its attribution handler, then registers this class for
 * activity lifecycle callbacks. The static application check turns every later call for the same
 * application into a return. The registered instance starts a timer when a SessionTrackedActivity
 * resumes and reports the elapsed seconds through Tracker when one pauses.
 */
package com.renratia.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.renratia.Logging;
import com.renratia.plugin.Mixpanel;
import com.renratia.plugin.Tracker;
import com.renratia.utils.ResourceUtil;

/**
 * Starts analytics, once per process: Mixpanel, Adjust with AdjustHandler for attribution, and
 * the sessions of SessionTrackedActivity activities, each sent as a "Session" event with its
 * length in seconds when the activity pauses.
 */
public class AnalyticsSessionTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = AnalyticsSessionTracker.class.getSimpleName();

    /** The application that analytics was started for; there is one per process. */
    private static Application application;

    /**
     * Set on each tracked resume and read on the next tracked pause.
     */
    private long sessionStart;

    public static void init(Activity activity) {
        // Compared by identity; a repeat call with the same application returns here, so the
        // callback is never registered twice.
        if (application == activity.getApplication()) {
            return;
        }
        application = activity.getApplication();
        Logging.log(TAG, "init");

        Mixpanel.init(application);

        // A true adjust_production_environment resource selects Adjust's production environment;
        // false selects the sandbox.
        String environment = ResourceUtil.getResourceBoolean(application, ResourceUtil.adjust_production_environment)
                ? AdjustConfig.ENVIRONMENT_PRODUCTION
                : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(application,
                ResourceUtil.getResourceString(application, ResourceUtil.adjust_app_token), environment);
        config.setOnAttributionChangedListener(new AdjustHandler());
        Adjust.onCreate(config);

        application.registerActivityLifecycleCallbacks(new AnalyticsSessionTracker());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof SessionTrackedActivity) {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof SessionTrackedActivity) {
            // Integer division truncates: 5,999 ms gives 5 seconds.
            long seconds = (SystemClock.elapsedRealtime() - sessionStart) / 1000;
            // Sent as a string, so a 5-second session arrives as length "5".
            Tracker.logEventWithOneParameter("Session", "length", String.valueOf(seconds));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
