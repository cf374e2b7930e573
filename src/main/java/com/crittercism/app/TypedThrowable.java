package com.crittercism.app;

public class TypedThrowable extends Throwable {
    /* Name printed before the message in toString() */
    public String name;
    @Override
    public String toString() {
        // Without a message, only name is shown, with no colon.
        String msg = getLocalizedMessage();
        return msg == null ? name : name + ": " + msg;
    }
}
