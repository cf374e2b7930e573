/*
 * Sends the package's log lines to the Android log under one tag, at info, debug, warning or error
 * level. It also formats one-line debug entries for requests and responses.
 */
package com.crittercism.app;

import android.util.Log;

import java.net.URL;

/**
 * Writes the reporting package's messages to the Android log under one tag.
 */
final class Logger {
    private static final String TAG = "Crittercism";

    static void log(String message) {
        Log.i(TAG, message);
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    /**
     * Logs at warning rather than error level, for failures the caller goes on past, such as a
     * stored payload that cannot be read.
     */
    static void logThrowable(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    static void logRequest(HttpRequest request) {
        debug(request.method + " " + request.url);
    }

    /**
     * An exchange that got no answer prints its exception after the status, for example a status
     * of -1 followed by the exception in parentheses.
     */
    static void logResponse(URL url, HttpResponse response) {
        debug(url + " answered " + response.statusCode
                + (response.exception != null ? " (" + response.exception + ")" : ""));
    }
}
