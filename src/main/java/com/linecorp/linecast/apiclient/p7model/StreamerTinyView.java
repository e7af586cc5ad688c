/*
 * Smallest streamer shape, adding a level and streamer type to the user fields, with a celebrity
 * check.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.StreamerType;

import java.io.Serializable;

import lombok.Data;

@Data
public class StreamerTinyView extends UserView implements Serializable {
    private static final long serialVersionUID = -7127470955600760507L;

    private int streamerLevel;

    private StreamerType streamerType;

    /**
     * Returns false when streamerType is null or any value other than CELEB.
     */
    public boolean isCelebrity() {
        return streamerType == StreamerType.CELEB;
    }
}
