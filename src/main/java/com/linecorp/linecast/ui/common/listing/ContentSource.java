package com.linecorp.linecast.ui.common.listing;

import com.linecorp.videoplayer.ContentType;

/**
 * A playable entry: the address to play it from (null when it has nothing to play), its content
 * type and its stream id.
 */
public interface ContentSource {

    String getPlayUrl();

    ContentType getContentType();

    String getUrl();
}
