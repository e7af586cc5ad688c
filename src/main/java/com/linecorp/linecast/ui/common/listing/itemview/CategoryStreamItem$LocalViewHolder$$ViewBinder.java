/*
 * Wires the ten view fields of a CategoryStreamItem.LocalViewHolder to views found in source by
 * resource id, casting each to the field's declared type, and unbind sets all ten back to null.
 * LocalViewHolder's constructor triggers this through ButterKnife.bind, so the fields are filled
 * before the constructor reads the live badge drawable.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;
import com.linecorp.videoplayer.widget.VideoTextureView;

public class CategoryStreamItem$LocalViewHolder$$ViewBinder<T extends CategoryStreamItem.LocalViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // All lookups except the video thumbnail use findRequiredView, which throws when the id is
        // missing from the layout. castView also fails when the found view is not of the requested
        // type.
        view = finder.findRequiredView(source, R.id.cast_thumbnail, "field 'thumbnailView'");
        target.thumbnailView = finder.<CastImageView>castView(view, R.id.cast_thumbnail, "field 'thumbnailView'");
        // findOptionalView is given no description, so a layout without the video thumbnail leaves
        // thumbnailVideoView null instead of failing. This matches the @Nullable field in
        // LocalViewHolder.
        view = finder.findOptionalView(source, R.id.cast_thumbnail_video, null);
        target.thumbnailVideoView = finder.<VideoTextureView>castView(view, R.id.cast_thumbnail_video, "field 'thumbnailVideoView'");
        view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
        target.titleView = finder.<TextView>castView(view, R.id.title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.streamer_name, "field 'streamerNameView'");
        target.streamerNameView = finder.<TextView>castView(view, R.id.streamer_name, "field 'streamerNameView'");
        view = finder.findRequiredView(source, R.id.streamer_level, "field 'streamerLevelView'");
        target.streamerLevelView = finder.<LevelTextView>castView(view, R.id.streamer_level, "field 'streamerLevelView'");
        // The archive and live text icon views are bound to fields named for play count and watch
        // count. CategoryStreamItem writes the viewer count into whichever one it shows.
        view = finder.findRequiredView(source, R.id.archive_text_icon_view, "field 'playCountView'");
        target.playCountView = finder.<TextView>castView(view, R.id.archive_text_icon_view, "field 'playCountView'");
        view = finder.findRequiredView(source, R.id.live_badge, "field 'liveBadge'");
        target.liveBadge = finder.<ImageView>castView(view, R.id.live_badge, "field 'liveBadge'");
        view = finder.findRequiredView(source, R.id.live_text_icon_view, "field 'watchCountView'");
        target.watchCountView = finder.<TextView>castView(view, R.id.live_text_icon_view, "field 'watchCountView'");
        view = finder.findRequiredView(source, R.id.category_text_view, "field 'categoryTextView'");
        target.categoryTextView = finder.<TextView>castView(view, R.id.category_text_view, "field 'categoryTextView'");
        view = finder.findRequiredView(source, R.id.pledge_text_view, "field 'pledgeTextView'");
        target.pledgeTextView = finder.<TextView>castView(view, R.id.pledge_text_view, "field 'pledgeTextView'");
    }

    /**
     * After this, the holder's view fields are null until bind runs again.
     */
    @Override
    public void unbind(T target) {
        target.thumbnailView = null;
        target.thumbnailVideoView = null;
        target.titleView = null;
        target.streamerNameView = null;
        target.streamerLevelView = null;
        target.playCountView = null;
        target.liveBadge = null;
        target.watchCountView = null;
        target.categoryTextView = null;
        target.pledgeTextView = null;
    }
}
