/*
 * Starts reporting once per process. It builds the settings, the store of pending payloads, one
 * scheduler thread and a sender that posts what the store holds to the endpoint. It then wires the
 * sender to network changes, and hooks activity events, a session report and an uncaught-exception
 * handler onto the same store, scheduler and settings. The sender is unpaused last.
 */
package com.crittercism.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Starts crash and usage reporting. Reports go to the URL in the system property
 * crittercism.endpoint.
 */
public final class Crittercism {

    /**
     * Static, so it spans the process; the tests set it back to false to run initialize again as
     * if in a new process.
     */
    static boolean initialized = false;

    /**
     * Runs once per process; later calls do nothing.
     */
    public static synchronized void initialize(Context context, final String appId) {
        // The check and the set sit inside one synchronized method, so two racing calls cannot
        // both pass and install two senders or two crash handlers.
        if (initialized) {
            return;
        }
        initialized = true;

        // The application context is kept rather than the caller's, since it serves the store,
        // settings and handlers for the whole process; it is cast to Application below, so it must
        // be one.
        final Context appContext = context.getApplicationContext();
        final Settings settings = new Settings(appContext);
        final ResultListener store = new ResultListener(appContext);
        // One thread is shared by the sender, the lifecycle reporter, the session task and the
        // crash task, so work submitted to it runs one task at a time.
        final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

        HttpTransport transport = new HttpTransport();
        transport.sslSocketFactory = HttpTransport.createSslSocketFactory();
        // The endpoint is read once from the system property; if it is unset the URL is null, and
        // building a request later throws MalformedURLException.
        PayloadBuilder payloadBuilder = new MultipartPayloadBuilder(new EndpointConfig(System.getProperty("crittercism.endpoint")));
        // The three keys tell the sender which setting switches sending on, how long to wait
        // between sends and where the time of the last send is kept, so the delay holds across
        // restarts; the sender starts paused.
        DataSender sender = new DataSender(new AppConfig(appId), scheduler, Executors.newSingleThreadExecutor(),
                transport, store, payloadBuilder, "reports", settings,
                Settings.SENDING, Settings.SEND_DELAY, Settings.LAST_SEND);

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        sender.connectivityManager = connectivityManager;
        // Lets the sender schedule a send when a network becomes available, after it skipped one
        // for lack of a connection.
        connectivityManager.registerDefaultNetworkCallback(new DataSenderNetworkCallback(sender));

        // The instance is not kept; the view and foreground events the app sends come from what it
        // sets up with this scheduler, store and settings.
        new ActivityLifecycleReporter((Application) appContext, scheduler, store, settings);

        // The session report is built on the scheduler thread, so initialize returns without
        // waiting on the disk.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Opened here, off the main thread, since it reads and writes the disk.
                SessionStore sessionStore = new SessionStore(appContext);
                Map<String, Object> session = new HashMap<String, Object>();
                session.put("appId", appId);
                // The session id comes from the session store's preferences; 0 is used when none
                // is stored.
                session.put("sessionId", sessionStore.prefs.getInt("sessionIDSetting", 0));
                session.put("started", System.currentTimeMillis());
                session.put("device", Build.MODEL);
                session.put("osVersion", Build.VERSION.RELEASE);
                PayloadTask.createSessionTask(new Request(session), store, scheduler, settings, Settings.SESSIONS).execute();
            }
        });

        // Captured before the new handler is installed, so a crash is still handed on to whatever
        // handler was in place, including one installed by an earlier initialize.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                CrashInfo crash = new CrashInfo(error);
                // Saves the crash's name, reason and date to the app's own state, apart from the
                // payload store; the crash test reads them back as crashedOnLastLoad, crashName,
                // crashReason and crashDate.
                CrashStateStore.saveCrashState(appContext, crash);

                Map<String, Object> fields = new HashMap<String, Object>();
                fields.put("appId", appId);
                fields.put("name", crash.getName());
                fields.put("reason", crash.getReason());
                // Stored as milliseconds since the epoch, so the JSON holds a plain number.
                fields.put("date", crash.getDate().getTime());
                fields.put("stackTrace", Log.getStackTraceString(error));
                // Run here rather than on the executor, so the payload is stored before the
                // process ends. It is sent on the next start.
                PayloadTask.createCrashTask(new Request(fields), store, scheduler, settings, Settings.CRASHES).run();

                // With no earlier handler the chain ends here; with one, the crash reaches it only
                // after the payload is stored.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, error);
                }
            }
        });

        // Unpaused last, so no send starts before the network callback, the session task and the
        // crash handler are in place.
        sender.setPaused(false);
    }
}
