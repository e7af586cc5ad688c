/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.internal.scribe;

public class TwitterCoreScribeClientHolder {
    private static DefaultScribeClient instance;

    /** No scribe client is set up, so callers skip their usage logging. */
    public static DefaultScribeClient getScribeClient() {
        return instance;
    }
}
