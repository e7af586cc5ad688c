package com.linecorp.linecast.ui.common.listing;

import com.linecorp.videoplayer.ContentType;

/**
 * A playable entry: display name, content type and the address to play it from.
 */
public interface ContentSource {

    String getName();

    ContentType getContentType();

    String getUrl();
}
