package com.crittercism.app;

import android.content.Context;
import android.content.SharedPreferences;

public final class CrashStateStore {

    /**
     * The saveCrashState parameter shadows this field, and the method never assigns it.
     */
    public static CrashInfo lastCrash;

    /**
     * Update information about whether the app crashed on the last run or not.
     *
     * @param context context used to open the user settings
     */
    public static void saveCrashState(Context context, CrashInfo lastCrash) {
        // This is the same preferences file that SessionStore opens.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.crittercism.usersettings", Context.MODE_PRIVATE).edit();
        boolean crashedOnLastLoad = lastCrash != null;
        editor.putBoolean("crashedOnLastLoad", crashedOnLastLoad);
        // With no crash only the flag is written, and earlier name, reason and date entries
        // remain.
        if (crashedOnLastLoad) {
            editor.putString("crashName", lastCrash.getName());
            editor.putString("crashReason", lastCrash.getReason());
            editor.putLong("crashDate", lastCrash.getDate().getTime());
        }
        // commit() writes synchronously.
        editor.commit();

    }
}
