/*
 * Turns activity starts and app foreground/background transitions into Event objects delivered to
 * a listener. Each callback only submits a Runnable to the executor, so the settings check, JSON
 * building and listener call all happen on the executor's thread after the callback has returned.
 * Activity starts produce a VIEW event gated by ACTIVITY_EVENTS, while foreground and background
 * produce APP_STATE events gated by LIFECYCLE_EVENTS. The setting is read when the task runs, not
 * when the callback fires.
 */
package com.crittercism.app;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports activity views and foreground/background transitions as events.
 */
public final class ActivityLifecycleReporter extends ActivityObserver {

    private java.util.concurrent.ExecutorService executor;
    private ResultListener<Event> listener;
    private Settings settings;

    public ActivityLifecycleReporter(Application application, java.util.concurrent.ExecutorService executor, ResultListener<Event> listener, Settings settings) {
        super(application);
        this.executor = executor;
        this.listener = listener;
        this.settings = settings;
        // Registration comes after the fields are set, so a callback that fires right away finds
        // the executor, listener and settings already assigned.
        this.register();
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                if (!settings.isEnabled(Settings.ACTIVITY_EVENTS)) {
                    return;
                }

                // The fully qualified class name, such as com.example.MainActivity, becomes the
                // view name.
                String activityName = activity.getClass().getName();
                int event = Event.EventCodes.code;

                Map<String, Object> dataMap = new HashMap<String, Object>();
                // Stores one less than the shared code from Event.EventCodes, not the code itself.
                dataMap.put("event", event - 1);
                dataMap.put("viewName", activityName);

                Event eventObject = new Event(Event.EventType.VIEW,
                                              new JSONObject(dataMap));
                listener.onResult(eventObject);
            }
        });

    }

    @Override
    public final void onForegrounded() {
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                if (!settings.isEnabled(Settings.LIFECYCLE_EVENTS)) {
                    return;
                }

                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("event", "foregrounded");
                listener.onResult(new Event(Event.EventType.APP_STATE,
                                     new JSONObject(dataMap)));
            }
        });
    }

    @Override
    public final void onBackgrounded() {
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                if (!settings.isEnabled(Settings.LIFECYCLE_EVENTS)) {
                    return;
                }

                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("event", "backgrounded");
                listener.onResult(new Event(Event.EventType.APP_STATE,
                                     new JSONObject(dataMap)));
            }
        });
    }
}
