/*
 * Wraps a crash report's fields as a payload whose multipart part is named crash.
 */
package com.crittercism.app;

public final class CrashPayload extends Payload {

    public CrashPayload(Request request) {
        super("crash", request.data);
    }
}
