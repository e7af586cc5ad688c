/*
 * Immutable featured highlight entry that ties a stream to its ruby count, thumbnail URL, video
 * URL and title.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class FeaturedHighLightView {
    private final int id;
    private final StreamView streamView;
    private final long streamRubyCount;
    private final String thumbnailImageUrl;
    private final String videoUrl;
    private final String videoTitle;
}
