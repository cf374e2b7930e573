/*
 * Runs a gated payload build on an executor. execute submits the task, and run checks the task's
 * setting key before building a payload from the stored request and passing it to the listener.
 * The three factory methods return anonymous subclasses that differ only in which payload type
 * createPayload constructs. Because the setting is read inside run, a change made between execute
 * and the task starting decides whether anything is built.
 */
package com.crittercism.app;

import java.util.concurrent.ExecutorService;

/**
 * Builds a payload on the executor thread and hands it to the listener
 * when the given setting is enabled.
 */
public abstract class PayloadTask<T extends Payload> implements Runnable {

    /**
     * The request is kept and handed unchanged to createPayload on every run.
     */
    private Request config;
    private ResultListener<T> listener;
    private ExecutorService executor;
    private Settings settings;
    /**
     * Setting that decides, inside run, whether this task produces anything.
     */
    private Settings.SettingKey key;

    /**
     * Each call submits the same instance again, so calling it twice builds and delivers two
     * separate payloads from one request.
     */
    public final void execute() {
        executor.submit(this);
    }

    public PayloadTask(Request config,
                       ResultListener<T> listener,
                       ExecutorService executor,
                       Settings settings,
                       Settings.SettingKey key) {
        this.config = config;
        this.listener = listener;
        this.executor = executor;
        this.settings = settings;
        this.key = key;
    }

    /**
     * Subclasses create the payload for the given request.
     */
    protected abstract T createPayload(Request config);

    @Override
    public void run() {

        // When disabled, createPayload is never called, so no payload object is constructed and
        // the listener hears nothing.
        if (!settings.isEnabled(key)) {
            return;
        }

        // The listener is invoked on the executor's thread, not the thread that called execute.
        listener.onResult(createPayload(config));
    }

    public static PayloadTask<SessionPayload> createSessionTask(Request config,
                                                                ResultListener<SessionPayload> listener,
                                                                ExecutorService executor,
                                                                Settings settings,
                                                                Settings.SettingKey key) {
        return new PayloadTask<SessionPayload>(config, listener, executor, settings, key) {

            @Override
            protected final SessionPayload createPayload(Request config) {
                return new SessionPayload(config);
            }
        };
    }

    public static PayloadTask<CrashPayload> createCrashTask(Request config,
                                                            ResultListener<CrashPayload> listener,
                                                            ExecutorService executor,
                                                            Settings settings,
                                                            Settings.SettingKey key) {
        return new PayloadTask<CrashPayload>(config, listener, executor, settings, key) {

            @Override
            protected final CrashPayload createPayload(Request config) {
                return new CrashPayload(config);
            }
        };
    }

    public static PayloadTask<EventPayload> createEventTask(Request config,
                                                            ResultListener<EventPayload> listener,
                                                            ExecutorService executor,
                                                            Settings settings,
                                                            Settings.SettingKey key) {
        return new PayloadTask<EventPayload>(config, listener, executor, settings, key) {

            @Override
            protected final EventPayload createPayload(Request config) {
                return new EventPayload(config);
            }
        };
    }
}
