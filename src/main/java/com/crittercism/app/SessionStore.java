/*
 * Opens the user-settings preferences file and makes sure a session ID counter exists, seeding it
 * with 0 on first use. The first instance created in the process also logs a warning when it is
 * built on the main thread.
 */
package com.crittercism.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

public final class SessionStore {
    public static boolean firstInstance = true;

    public SharedPreferences prefs;

    public SessionStore(Context context) {
        // warn once if the first instance is created on the main thread
        if (SessionStore.firstInstance) {
            SessionStore.firstInstance = false;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Logger.warn(LogMessage.StrictModeSessionId.getMessage());
            }
        }

        this.prefs = context.getSharedPreferences("com.crittercism.usersettings", Context.MODE_PRIVATE);
        if (!this.prefs.contains("sessionIDSetting")) {
            this.prefs.edit().putInt("sessionIDSetting", 0).commit();
        }
    }

}
