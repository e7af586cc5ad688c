/*
 * Wires the views of a new-stream search row into the fields of a
 * SearchNewStreamItem.LocalViewHolder, and clears them again. bind looks up each id in the source
 * with findRequiredView, so a layout missing any of them fails the whole bind with that field
 * named in the message, and castView then converts the view to the field's declared type. unbind
 * nulls the same twelve fields, so the holder no longer refers to the row's views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class SearchNewStreamItem$LocalViewHolder$$ViewBinder<T extends SearchNewStreamItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Every view here is required. The string argument is only the description reported when a
     * lookup or cast fails, and it names the holder field that the view fills.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.stream_imageview, "field 'streamImage'");
        target.streamImage = finder.castView(view, R.id.stream_imageview, "field 'streamImage'");
        view = finder.findRequiredView(source, R.id.stream_title, "field 'streamTitle'");
        target.streamTitle = finder.castView(view, R.id.stream_title, "field 'streamTitle'");
        view = finder.findRequiredView(source, R.id.view_count_group, "field 'viewCountGroup'");
        target.viewCountGroup = finder.castView(view, R.id.view_count_group, "field 'viewCountGroup'");
        view = finder.findRequiredView(source, R.id.stream_play_count, "field 'playCount'");
        target.playCount = finder.castView(view, R.id.stream_play_count, "field 'playCount'");
        view = finder.findRequiredView(source, R.id.layout_streamer, "field 'layoutStreamer'");
        // layoutStreamer and bookmarkBadge are declared as plain View, so the found view is
        // assigned directly with no castView step.
        target.layoutStreamer = view;
        view = finder.findRequiredView(source, R.id.iv_streamer_profile, "field 'streamerProfile'");
        target.streamerProfile = finder.castView(view, R.id.iv_streamer_profile, "field 'streamerProfile'");
        view = finder.findRequiredView(source, R.id.tv_streamer_name, "field 'streamerName'");
        target.streamerName = finder.castView(view, R.id.tv_streamer_name, "field 'streamerName'");
        view = finder.findRequiredView(source, R.id.tv_streamer_level, "field 'streamerLevel'");
        target.streamerLevel = finder.castView(view, R.id.tv_streamer_level, "field 'streamerLevel'");
        view = finder.findRequiredView(source, R.id.bookmark_badge, "field 'bookmarkBadge'");
        target.bookmarkBadge = view;
        view = finder.findRequiredView(source, R.id.stream_view_count, "field 'viewCount'");
        target.viewCount = finder.castView(view, R.id.stream_view_count, "field 'viewCount'");
        view = finder.findRequiredView(source, R.id.live_badge, "field 'liveBadge'");
        target.liveBadge = finder.castView(view, R.id.live_badge, "field 'liveBadge'");
        view = finder.findRequiredView(source, R.id.pledge_text_view, "field 'pledgeTextView'");
        target.pledgeTextView = finder.castView(view, R.id.pledge_text_view, "field 'pledgeTextView'");
    }

    /**
     * Nulls exactly the fields that bind assigned, in the same order, so calling unbind after bind
     * leaves no view reference in the holder.
     */
    @Override public void unbind(T target) {
        target.streamImage = null;
        target.streamTitle = null;
        target.viewCountGroup = null;
        target.playCount = null;
        target.layoutStreamer = null;
        target.streamerProfile = null;
        target.streamerName = null;
        target.streamerLevel = null;
        target.bookmarkBadge = null;
        target.viewCount = null;
        target.liveBadge = null;
        target.pledgeTextView = null;
    }
}
