package com.crittercism.app;

/**
 * Checked exception with an optional message and cause.
 */
public final class CrittercismException extends Exception {

    public CrittercismException(String message) {
        // Passes a null cause, so getCause() returns null.
        this(message, null);
    }

    public CrittercismException(String message, Throwable cause) {
        super(message, cause);
    }

    public CrittercismException(Throwable cause) {
        super(cause);
    }
}
