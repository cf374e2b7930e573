package com.crittercism.app;

import java.io.IOException;

public enum ErrorCategory {
    OK(0),
    UNKNOWN(1),
    NETWORK(2);

    public final int code;

    ErrorCategory(int code) {
        this.code = code;
    }

    /**
     * An I/O failure is a network error; anything else is unknown.
     */
    static ErrorCategory fromThrowable(Throwable error) {
        return (error instanceof IOException) ? NETWORK : UNKNOWN;
    }
}
