package com.crittercism.app;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * If build returns null, DataSender restores its previous pending flag. An IOException makes
 * DataSender drop the payloads.
 */
public abstract class PayloadBuilder {
    protected Map<String, String> headers;

    protected EndpointConfig config;

    public PayloadBuilder(EndpointConfig config) {
        this.config = config;
        // Computed once, when the builder is constructed, rather than on each build.
        headers = HttpRequest.createHeaders(config);
    }

    /**
     * Builds a request from a list of payloads.
     *
     * @param config The configuration used for the request.
     * @param payloads The payloads from which to build the request.
     * @return A request ready for transmission.
     * @throws IOException if the request cannot be built
     */
    public abstract HttpRequest build(AppConfig config, List<? extends Payload> payloads)
            throws IOException;
}
