/*
 * Opens the system share chooser for a video, highlights, an image or a channel, starting it
 * through IntentUtils.startActivitySafely. All four methods check and set the same static
 * shareThrottle, so a share from any of them can block the others, not only repeats of itself.
 * Text shares build their message from string resources with the link code. The video and channel
 * messages pass channel titles through ViewLayoutUtils.wrapLtr.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.live.R;

public final class ShareUtils {
    /**
     * Shared by every share method. A value of Boolean.TRUE makes them return without sharing,
     * while null or FALSE lets a share proceed.
     */
    private static DelayedValue<Boolean> shareThrottle = new DelayedValue<>();

    public static void shareVideo(Context context, String channelTitle, String videoTitle, String linkCode) {
        if (Boolean.TRUE.equals(shareThrottle.value)) {
            return;
        }
        // Called before the chooser starts, passing TRUE, FALSE and 1000 ms to the throttle that
        // the check above reads.
        shareThrottle.setValueDelayed(Boolean.TRUE, Boolean.FALSE, 1000L);

        IntentUtils.startActivitySafely(context, Intent.createChooser(IntentUtils2.createShareIntent(context.getString(R.string.player_share_description, ViewLayoutUtils.wrapLtr(channelTitle), videoTitle, linkCode)), context.getString(R.string.player_share_done)));
    }

    /**
     * Takes the video title before the channel title, the reverse of shareVideo, and passes them
     * to the string resource in that order without wrapLtr.
     */
    public static void shareHighlights(Context context, String videoTitle, String channelTitle, String linkCode) {
        if (Boolean.TRUE.equals(shareThrottle.value)) {
            return;
        }
        shareThrottle.setValueDelayed(Boolean.TRUE, Boolean.FALSE, 1000L);

        IntentUtils.startActivitySafely(context, Intent.createChooser(IntentUtils2.createShareIntent(context.getString(R.string.liveglobal_sharestream_desc_seehighlights,
                videoTitle, channelTitle, linkCode)), context.getString(R.string.player_share_done)));
    }

    public static void shareImage(Context context, Uri uri) {
        if (Boolean.TRUE.equals(shareThrottle.value)) {
            return;
        }
        shareThrottle.setValueDelayed(Boolean.TRUE, Boolean.FALSE, 1000L);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI passed in EXTRA_STREAM.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        IntentUtils.startActivitySafely(context, Intent.createChooser(share, context.getString(R.string.player_share_done)));
    }

    public static void shareChannel(Context context, String channelTitle, String linkCode) {
        if (Boolean.TRUE.equals(shareThrottle.value)) {
            return;
        }
        shareThrottle.setValueDelayed(Boolean.TRUE, Boolean.FALSE, 1000L);

        IntentUtils.startActivitySafely(context, Intent.createChooser(IntentUtils2.createShareIntent(context.getString(R.string.mychannel_share_description,
                ViewLayoutUtils.wrapLtr(channelTitle), linkCode)), context.getString(R.string.player_share_done)));
    }
}
