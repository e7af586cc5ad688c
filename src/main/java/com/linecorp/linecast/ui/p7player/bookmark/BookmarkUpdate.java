/*
 * Carries a stream id and its new bookmark flag to a list adapter. updateStream walks the
 * adapter's items, and for the first StreamProvider whose stream has that id, sets the flag on the
 * stream and redraws only that position.
 */
package com.linecorp.linecast.ui.p7player.bookmark;

import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.StreamProvider;

public final class BookmarkUpdate {

    public BookmarkUpdate(String streamId, boolean bookmarked) {
        this.streamId = streamId;
        this.bookmarked = bookmarked;
    }

    private final String streamId;

    private final boolean bookmarked;

    public static void updateStream(ListingAdapter2 listingAdapter2, BookmarkUpdate bookmarkUpdate) {
        for (int i = 0; i < listingAdapter2.getItemCount(); i++) {
            ItemView itemView = listingAdapter2.items.get(i);
            if (itemView instanceof StreamProvider) {
                StreamProvider streamProvider = (StreamProvider) itemView;
                // Items whose provider has no stream are skipped.
                P7Stream stream = streamProvider.getStream();
                if (stream != null && stream.getStreamId().equals(bookmarkUpdate.streamId)) {
                    streamProvider.getStream().setBookmark(bookmarkUpdate.bookmarked);
                    listingAdapter2.notifyItemChanged(i);
                    // Stops at the first match, so a stream listed twice has only its first entry
                    // updated.
                    return;
                }
            }
        }
    }
}
