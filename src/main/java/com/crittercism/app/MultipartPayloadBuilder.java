/*
 * Turns a list of payloads into one multipart POST to the configured endpoint, with one JSON part
 * per payload named after the payload and the app id sent as a header.
 */
package com.crittercism.app;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * Builds one multipart POST to the endpoint, with a JSON part for each payload.
 */
public final class MultipartPayloadBuilder extends PayloadBuilder {

    public MultipartPayloadBuilder(EndpointConfig config) {
        super(config);
    }

    @Override
    public HttpRequest build(AppConfig app, List<? extends Payload> payloads) throws IOException {
        MultipartRequest.Builder builder = new MultipartRequest.Builder();
        // new URL throws MalformedURLException, which is an IOException, when the configured URL
        // is null or malformed.
        builder.url = new URL(config.url);
        builder.headers = headers;
        for (Payload payload : payloads) {
            builder.addJsonPart(payload.name, payload.data.toString());
        }
        MultipartRequest request = builder.build();
        // Added after build: an HttpRequest keeps its own copy of the headers it is given, so the
        // shared headers map never gets the app id.
        request.headers.put("App-Id", app.appId);
        return request;
    }
}
