package com.crittercism.app;

/**
 * The server that reports are sent to.
 */
public final class EndpointConfig {
    public final String url;

    public EndpointConfig(String url) {
        this.url = url;
    }
}
