/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterApiException;

/** Status updates are refused: the stand-in reaches no server. */
public class StatusesService {
    public Call<Object> update(String status, Long inReplyToStatusId, Boolean possiblySensitive,
                               Double latitude, Double longitude, String placeId,
                               Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
        return new Call<>();
    }

    public static final class Call<T> {
        public void enqueue(Callback<T> callback) {
            callback.failure(new TwitterApiException("Twitter is not available", 0));
        }
    }
}
