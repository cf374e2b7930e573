package com.crittercism.app;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One report waiting to be sent: the name of its part in the multipart request, and its JSON.
 */
public class Payload {
    private final String id;

    final String name;

    final JSONObject data;

    Payload(String id, String name, JSONObject data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    Payload(String name, JSONObject data) {
        this(UUID.randomUUID().toString(), name, data);
    }

    public String getId() {
        return id;
    }
}
