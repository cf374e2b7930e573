/*
 * Wraps a session report's fields as a payload whose multipart part is named session.
 */
package com.crittercism.app;

public final class SessionPayload extends Payload {

    public SessionPayload(Request request) {
        super("session", request.data);
    }
}
