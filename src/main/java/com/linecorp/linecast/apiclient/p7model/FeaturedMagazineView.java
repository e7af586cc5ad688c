/*
 * Immutable featured magazine entry linking a streamer to a title and image URL.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public final class FeaturedMagazineView {
    private final int id;
    private final StreamerView streamerView;
    private final String title;
    private final String imageUrl;
}
