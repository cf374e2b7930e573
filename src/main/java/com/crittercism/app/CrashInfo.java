package com.crittercism.app;

import java.util.Date;

/**
 * What is kept of an uncaught exception: its class name, its message and when it happened.
 */
public final class CrashInfo {
    private final String name;
    private final String reason;
    private final Date date;

    public CrashInfo(Throwable error) {
        this.name = error.getClass().getName();
        this.reason = error.getMessage();
        this.date = new Date();
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public Date getDate() {
        return date;
    }
}
