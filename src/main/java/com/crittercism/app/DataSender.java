package com.crittercism.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to send data and receive responses.
 */
public final class DataSender implements ResultListener.Callback {
    /**
     * Returns true if the specified future is null or done. Returns false if it's active.
     */
    private static boolean isIdle(Future future) {
        return future == null || future.isDone();
    }

    /**
     * Reacts only to its own two keys and ignores changes to any other key.
     */
    final class SettingListener implements Settings.Listener {
        private Settings.SettingKey enabledKey;

        private Settings.LongKey    delayKey;

        public SettingListener(Settings.SettingKey enabledKey, Settings.LongKey delayKey) {
            this.enabledKey = enabledKey;
            this.delayKey = delayKey;
        }

        @Override
        public final void onSettingChanged(Settings settings, String key) {
            if (this.enabledKey.getName().equals(key)) {
                DataSender.this.setEnabled(settings.getBoolean(this.enabledKey).booleanValue());
            } else if (this.delayKey.getName().equals(key)) {
                long delay = settings.getLong(this.delayKey).longValue();
                // The setting is read as milliseconds.
                DataSender.this.setDelay(delay, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Callback for HTTP requests that complete
     *
     */
    public interface ResponseListener {
        /**
         * Called when an HTTP request completes
         *
         * @param response response
         */
        void onResponse(HttpResponse response);
    }

    /**
     * A background thread pool for data persistence and scheduling.
     */
    final ScheduledExecutorService scheduler;

    /**
     * A background thread pool for HTTP calls.
     */
    private final ExecutorService  executor;

    /**
     * HTTP transport
     */
    final HttpTransport               transport;

    /**
     * A storage for eventually-sent data.
     */
    ResultListener                       store;

    /**
     * Builds data payloads.
     */
    private PayloadBuilder         payloadBuilder;

    private AppConfig         config;

    /**
     * Settings store.
     */
    private Settings               settings;

    /** Key under which the time of the last send is stored. */
    private Settings.LongKey                lastSendKey;

    /** True if sending is enabled by the settings. */
    private boolean                enabled       = false;

    /**
     * Starts paused, so nothing is sent until setPaused(false).
     */
    private boolean                paused        = true;

    /**
     * Loaded from settings so that the delay between sends also holds across restarts.
     */
    private long                   lastSendMillis = 0;

    /**
     * True if data has been recorded since the last send. False otherwise. This is used to decide
     * whether or not a send should be scheduled.
     */
    volatile boolean               dataPending   = false;

    private long                   delayMillis;

    public boolean                        allowCellular = true;

    public volatile ScheduledFuture       scheduledSend;

    public volatile Future                retryFuture;

    public volatile Future                sendFuture;

    public ConnectivityManager            connectivityManager;

    public Object monitor;

    /**
     * A response callback.
     */
    public ResponseListener               callback;

    /** Unique DataSender-specific name for identification purposes. */
    private String                 identifier;

    public DataSender(AppConfig config, ScheduledExecutorService scheduler, ExecutorService executor,
            HttpTransport transport, ResultListener store, PayloadBuilder payloadBuilder, String identifier, Settings settings,
            Settings.SettingKey enabledKey, Settings.LongKey delayKey, Settings.LongKey lastSendKey) {
        this.config = config;
        this.scheduler = scheduler;
        this.executor = executor;
        this.transport = transport;
        this.store = store;
        this.payloadBuilder = payloadBuilder;
        // The store reports newly recorded data through onTrigger.
        this.store.setCallback(this);

        // Mark data as pending if the store already holds unsent data.
        this.scheduler.execute(new Runnable() {
            @Override
            public final void run() {
                if (DataSender.this.store.hasPending()) {
                    DataSender.this.dataPending = true;
                }
            }
        });

        this.settings = settings;
        this.lastSendKey = lastSendKey;
        this.lastSendMillis = settings.getLong(lastSendKey).longValue();
        this.delayMillis = settings.getLong(delayKey).longValue();
        this.enabled = settings.getBoolean(enabledKey).booleanValue();
        this.identifier = identifier;

        SettingListener listener = new SettingListener(enabledKey, delayKey);
        settings.listeners.add(listener);
    }

    /**
     * Checks whether data can be sent now. This takes into account the mobile-data toggle, as well
     * as the current data connection bearer.
     */
    private boolean canSend() {
        // Without a connectivity manager, sending is always allowed.
        if (connectivityManager == null) {
            // no connectivity manager means we can probably send...
            return true;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // don't send if we're not connected
        if (networkInfo == null) {
            return false;
        }

        // don't send if cellular upload is disabled and we're not using wifi
        int type = networkInfo.getType();

        // With allowCellular false, a connected mobile network returns false and only Wi-Fi
        // passes.
        return networkInfo.isConnected() && (this.allowCellular || type == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Example: delay 60000 ms, last send 15000 ms ago, result 45000. The result is clamped at 0. A
     * zero or negative elapsed time (clock set back) gives the full delay.
     */
    private synchronized long remainingDelayMillis() {
        long delta = this.delayMillis;

        long timeSinceLastUpdate = System.currentTimeMillis() - this.lastSendMillis;
        if (timeSinceLastUpdate > 0) {
            delta -= timeSinceLastUpdate;

            if (delta < 0) {
                delta = 0;
            }
        }
        return delta;
    }

    /**
     * Called when the trigger has changed.
     */
    @Override
    public final void onTrigger() {
        // Set first, because scheduleSend returns early while dataPending is false.
        this.dataPending = true;
        scheduleSend();
    }

    /**
     * Sets the delay between requests.
     *
     * @param num
     *            The number of units to delay.
     * @param unit
     *            The time unit of {@code num}.
     */
    public final synchronized void setDelay(long num, TimeUnit unit) {
        this.delayMillis = unit.toMillis(num);
    }

    /**
     * Marks whether send operations should be paused. Unpausing schedules a send.
     */
    public final synchronized void setPaused(boolean paused) {
        // Repeating the current value schedules nothing.
        if (this.paused == paused) {
            return;
        }

        this.paused = paused;

        if (!this.paused) {
            scheduleSend();
        }
    }

    /**
     * Schedules a send, unless there is already one scheduled or data should not be sent. This
     * method is rate-limited.
     */
    public final synchronized Future scheduleSend() {
        // At most one scheduled send and one in-flight send exist at a time. When rejected, this
        // returns the previous, possibly finished, future.
        boolean scheduledIdle = isIdle(this.scheduledSend);
        boolean sendIdle = isIdle(this.sendFuture);
        if (!this.enabled || this.paused || !this.dataPending || !canSend() || !scheduledIdle || !sendIdle) {
            return null;
        }

        Runnable scheduledSendTask = new Runnable() {
            @Override
            public final void run() {
                DataSender.this.sendPending();

                // Cleared only after sendPending returns. Until then isIdle(scheduledSend) is
                // false.
                DataSender.this.scheduledSend = null;
            }
        };

        long delay = remainingDelayMillis();

        try {
            this.scheduledSend = this.scheduler.schedule(scheduledSendTask, delay, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            Logger.logThrowable("Unable to schedule sending data", e);
        }

        return this.scheduledSend;
    }

    /**
     * Only a change to true schedules a send.
     */
    final synchronized void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;

        if (this.enabled) {
            scheduleSend();
        }
    }

    /**
     * Builds a request from the pending data and sends it via HTTP.
     */
    final synchronized void sendPending() {
        // Returns without touching dataPending or the last-send time, so the data stays pending.
        if (this.paused || !canSend()) {
            return;
        }

        long nowMillis = System.currentTimeMillis();
        // Recorded even when nothing is pending, so the next send still waits a full delay.
        this.settings.setLong(this.lastSendKey, Long.valueOf(nowMillis));
        this.lastSendMillis = nowMillis;

        final List<Payload> pending = this.store.getPending();

        final boolean wasDataPending = this.dataPending;
        // Cleared before building, so data recorded during the send sets it again and triggers the
        // follow-up below.
        this.dataPending = false;

        if (pending.size() == 0) {
            return;
        }

        // if the request cannot be built, hand each item back to the store
                final HttpRequest request;
                try {
                    request = this.payloadBuilder.build(this.config, pending);
                } catch (IOException e) {
                    // Removing each item drops it from the store, so payloads that fail to build
                    // are never retried.
                    for (Payload item : pending) {
                        this.store.remove(item.getId());
                    }
                    return;
                }

                // no request was built: restore the previous pending state
                if (request == null) {
                    this.dataPending = wasDataPending;
                    return;
                }

                // Assigned while holding the lock, so scheduleSend sees the in-flight send.
                this.sendFuture = this.executor.submit(new Runnable() {
                    @Override
                    public final void run() {

                        HttpResponse response = DataSender.this.transport.execute(request);
                        boolean success = (response.statusCode >= HttpURLConnection.HTTP_OK && response.statusCode < HttpURLConnection.HTTP_MULT_CHOICE);
                        // 200–299 counts as success. Status 500 and above, or a timeout, is
                        // retryable. For example, 404 or a refused connection (status -1) drops
                        // the data, while 503 keeps it for a later send.
                        boolean serverError = (response.statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR || response.exception instanceof SocketTimeoutException);
                        if (success || !serverError) {
                            // on success, or on an error that retrying will not fix, drop the
                            // sent data from the store
                            DataSender.this.retryFuture = DataSender.this.scheduler.submit(new Runnable() {
                                @Override
                                public final void run() {
                                    DataSender.this.store.removeAll(pending);
                                    DataSender.this.retryFuture = null;
                                }
                            });
                        }

                        if (DataSender.this.callback != null) {
                            DataSender.this.callback.onResponse(response);
                        }

                        // set sendFuture to null prior to scheduleSend
                        DataSender.this.sendFuture = null;

                        // no-op if there's not more data pending.
                        if (DataSender.this.dataPending) {
                            scheduleSend();
                        }
                    }
                });
    }

    @Override
    public final String toString() {
        return identifier;
    }
}
