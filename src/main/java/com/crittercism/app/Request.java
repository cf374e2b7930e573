package com.crittercism.app;

import org.json.JSONObject;

import java.util.Map;

/**
 * The fields of one report, from which a payload is built.
 */
public final class Request {
    final JSONObject data;

    public Request(Map<String, Object> fields) {
        this.data = new JSONObject(fields);
    }
}
