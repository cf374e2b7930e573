package com.crittercism.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the application's activities. Subclasses hear of each started activity, and of the app
 * coming to the front (its first started activity) and leaving it (its last stopped activity).
 */
public abstract class ActivityObserver {

    private final Application application;

    /**
     * Activities started and not yet stopped. Counted here rather than in onActivityStarted, which
     * subclasses override.
     */
    private int startedCount = 0;

    public ActivityObserver(Application application) {
        this.application = application;
    }

    public final void register() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0) {
                    onForegrounded();
                }
                ActivityObserver.this.onActivityStarted(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCount == 0) {
                    onBackgrounded();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public void onActivityStarted(Activity activity) {}

    public void onForegrounded() {}

    public void onBackgrounded() {}
}
