/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public final class TwitterConfig {
    final Context context;
    final Logger logger;
    final TwitterAuthConfig twitterAuthConfig;
    final ExecutorService executorService;
    final Boolean debug;

    private TwitterConfig(Context context, Logger logger, TwitterAuthConfig twitterAuthConfig,
                          ExecutorService executorService, Boolean debug) {
        this.context = context;
        this.logger = logger;
        this.twitterAuthConfig = twitterAuthConfig;
        this.executorService = executorService;
        this.debug = debug;
    }

    public static final class Builder {
        private final Context context;
        private Logger logger;
        private TwitterAuthConfig twitterAuthConfig;
        private ExecutorService executorService;
        private Boolean debug;

        /**
         * A null context throws NullPointerException in this stub, where the Twitter kit throws
         * IllegalArgumentException.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * A null logger is kept here, where the Twitter kit rejects it with
         * IllegalArgumentException; Twitter.getLogger then falls back to a DefaultLogger.
         */
        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, logger, twitterAuthConfig, executorService, debug);
        }
    }
}
