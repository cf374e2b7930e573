/*
 * Fixed texts for the package's log messages, one for each known failure: no TLS context, a TLS
 * setup error, and the session store opened on the main thread.
 */
package com.crittercism.app;

enum LogMessage {
    NoTLSContext("No TLS context is available, so reports cannot be sent over HTTPS"),
    TLSContextInit("The TLS context could not be initialized, so reports cannot be sent over HTTPS"),
    StrictModeSessionId("The session id store was opened on the main thread, which reads the disk there");

    private final String message;

    LogMessage(String message) {
        this.message = message;
    }

    String getMessage() {
        return message;
    }
}
