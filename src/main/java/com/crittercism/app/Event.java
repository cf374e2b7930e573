package com.crittercism.app;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity view or a change of the app's foreground state.
 */
public final class Event extends Payload {

    public enum EventType {
        VIEW,
        APP_STATE
    }

    public static final class EventCodes {
        /**
         * One more than the code of a view event.
         */
        public static final int code = 1;
    }

    public Event(EventType type, JSONObject data) {
        super("event", withType(type, data));
    }

    private static JSONObject withType(EventType type, JSONObject data) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("type", type.name());
        event.put("data", data);
        return new JSONObject(event);
    }
}
