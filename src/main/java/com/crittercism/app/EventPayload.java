/*
 * Wraps a report's fields as a payload whose multipart part is named events.
 */
package com.crittercism.app;

public final class EventPayload extends Payload {

    public EventPayload(Request request) {
        super("events", request.data);
    }
}
