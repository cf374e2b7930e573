/*
 * Reads and writes the reporting switches and timings in a private preferences file, falling back
 * to each key's default when nothing is stored. It registers itself for the file's change events
 * and passes each changed preference name on to every listener in the list. A sender can therefore
 * react when sending is switched on or the delay changes.
 */
package com.crittercism.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reporting settings, kept in their own preferences file so that they hold across restarts. A
 * change to any of them reaches every listener.
 */
public final class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Given the raw preference name that changed; compare it with a key's getName().
     */
    public interface Listener {
        void onSettingChanged(Settings settings, String key);
    }

    /**
     * An on/off setting.
     */
    public static final class SettingKey {
        private final String name;
        private final boolean defaultValue;

        /**
         * Package-private, so keys are made only inside this package.
         */
        SettingKey(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return name;
        }
    }

    public static final class LongKey {
        private final String name;
        private final long defaultValue;

        LongKey(String name, long defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Every switch defaults to on, so a fresh install reports and sends until a stored false turns
     * it off.
     */
    public static final SettingKey ACTIVITY_EVENTS  = new SettingKey("activityEvents", true);
    public static final SettingKey LIFECYCLE_EVENTS = new SettingKey("lifecycleEvents", true);
    public static final SettingKey SESSIONS         = new SettingKey("sessions", true);
    public static final SettingKey CRASHES          = new SettingKey("crashes", true);
    public static final SettingKey SENDING          = new SettingKey("sending", true);
    /** Milliseconds between two sends. */
    public static final LongKey    SEND_DELAY       = new LongKey("sendDelay", 2000);
    /**
     * The time of the last send in milliseconds; its default, 0, lies far in the past, so the
     * first send waits no delay.
     */
    public static final LongKey    LAST_SEND        = new LongKey("lastSend", 0);

    /**
     * Copy-on-write, so listeners can be added or removed while a change is being delivered, and
     * each delivery walks a snapshot of the list.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private final SharedPreferences prefs;

    public Settings(Context context) {
        this.prefs = context.getSharedPreferences("com.crittercism.settings", Context.MODE_PRIVATE);
        // From here on every change to the file, including this object's own setLong, is passed on
        // to the listeners.
        this.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public boolean isEnabled(SettingKey key) {
        // Unboxes the stored value, or the key's default when nothing is stored.
        return getBoolean(key).booleanValue();
    }

    public Boolean getBoolean(SettingKey key) {
        return prefs.getBoolean(key.getName(), key.defaultValue);
    }

    public Long getLong(LongKey key) {
        return prefs.getLong(key.getName(), key.defaultValue);
    }

    public void setLong(LongKey key, Long value) {
        // commit writes synchronously, so a value set just before a restart is read back by the
        // next instance.
        prefs.edit().putLong(key.getName(), value.longValue()).commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Android delivers preference changes on the main thread, which is why the DataSender test
        // idles the main looper before it expects a send.
        for (Listener listener : listeners) {
            listener.onSettingChanged(this, key);
        }
    }
}
