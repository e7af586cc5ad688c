/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core;

public final class Twitter {
    private static volatile Twitter instance;
    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    public static Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public static Logger getLogger() {
        return instance == null || instance.config.logger == null ? new DefaultLogger() : instance.config.logger;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return config.twitterAuthConfig;
    }
}
