package com.crittercism.app;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request for HttpTransport.
 */
public class HttpRequest {
    public final String method;

    public final URL url;

    /**
     * A copy of the headers given, so headers added to this request stay with it.
     */
    public final Map<String, String> headers = new HashMap<String, String>();

    private final byte[] body;

    public HttpRequest(String method, URL url, byte[] body, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.body = body;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public byte[] toBody() {
        return body;
    }

    /**
     * The headers that every request to the endpoint carries.
     */
    public static Map<String, String> createHeaders(EndpointConfig config) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
