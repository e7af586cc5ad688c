/*
 * Wires the views of a streamer search-result row into a SearchResultStreamerItem.LocalViewHolder,
 * and clears them again. Every id except live_indicator is looked up with findRequiredView, so a
 * layout missing one fails the bind with the named field in the message. live_indicator uses
 * findOptionalView and may leave its field null. unbind nulls the same thirteen fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class SearchResultStreamerItem$LocalViewHolder$$ViewBinder<T extends SearchResultStreamerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rank_badge_container, "field 'rankBadgeContainer'");
        // Fields declared as plain View, such as this container, the left margin and the divider,
        // take the found view directly without castView.
        target.rankBadgeContainer = view;
        view = finder.findRequiredView(source, R.id.profile_left_margin, "field 'profileLeftMargin'");
        target.profileLeftMargin = view;
        view = finder.findRequiredView(source, R.id.rank_badge, "field 'rankBadge'");
        target.rankBadge = finder.castView(view, R.id.rank_badge, "field 'rankBadge'");
        view = finder.findRequiredView(source, R.id.rank_text, "field 'rankTextView'");
        target.rankTextView = finder.castView(view, R.id.rank_text, "field 'rankTextView'");
        view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
        target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
        target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
        view = finder.findRequiredView(source, R.id.level, "field 'level'");
        target.level = finder.castView(view, R.id.level, "field 'level'");
        view = finder.findRequiredView(source, R.id.follower_count, "field 'followerCount'");
        target.followerCount = finder.castView(view, R.id.follower_count, "field 'followerCount'");
        view = finder.findRequiredView(source, R.id.display_id, "field 'displayId'");
        target.displayId = finder.castView(view, R.id.display_id, "field 'displayId'");
        view = finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'");
        target.followButton = finder.castView(view, R.id.btn_follow, "field 'followButton'");
        // This optional lookup passes a null description and yields null when the layout has no
        // live_indicator, which matches the @Nullable field.
        view = finder.findOptionalView(source, R.id.live_indicator, null);
        target.liveIndicator = view;
        view = finder.findRequiredView(source, R.id.badge_container, "field 'badgeContainer'");
        target.badgeContainer = finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
        // The divider id fills the bottomLine field, which the item shows or hides according to
        // its hideBottomLine flag.
        view = finder.findRequiredView(source, R.id.divider, "field 'bottomLine'");
        target.bottomLine = view;
    }

    /**
     * Clears every field that bind set, including the optional live indicator.
     */
    @Override public void unbind(T target) {
        target.rankBadgeContainer = null;
        target.profileLeftMargin = null;
        target.rankBadge = null;
        target.rankTextView = null;
        target.profileImageView = null;
        target.userName = null;
        target.level = null;
        target.followerCount = null;
        target.displayId = null;
        target.followButton = null;
        target.liveIndicator = null;
        target.badgeContainer = null;
        target.bottomLine = null;
    }
}
