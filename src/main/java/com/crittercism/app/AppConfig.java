package com.crittercism.app;

/**
 * The app whose reports are sent.
 */
public final class AppConfig {
    public final String appId;

    public AppConfig(String appId) {
        this.appId = appId;
    }
}
