/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.internal.scribe;

/** Kit usage logging; nothing is sent anywhere. */
public class DefaultScribeClient {
    public void scribe(EventNamespace... namespaces) {
    }
}
