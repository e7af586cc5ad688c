package com.linecorp.linecast.util;

import android.content.Context;

/** Share sheets for a channel or a stream; the work is {@link ShareUtils}'. */
public final class ShareHelper {

    private ShareHelper() {
    }

    /** Shares a channel or streamer page link under its name. */
    public static void share(Context context, String channelTitle, String url) {
        ShareUtils.shareChannel(context, channelTitle, url);
    }

    /** Shares a stream link with its channel (author) and title. */
    public static void share(Context context, String channelTitle, String videoTitle, String url) {
        ShareUtils.shareVideo(context, channelTitle, videoTitle, url);
    }
}
