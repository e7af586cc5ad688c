/*
 * Copies each view of a ranking row out of a layout into the matching LocalViewHolder field, and
 * later clears those fields again. bind must run before any holder field is read. unbind returns
 * every field to null so the holder no longer refers to the row's views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventItem$LocalViewHolder$$ViewBinder<T extends RankingEventItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("all")
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rank_badge_container, "field 'rankBadgeContainer'");
        // Fields declared as plain View take the found view as is. Fields with a narrower type go
        // through castView so they receive their declared type.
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
        view = finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'");
        target.rankingScore = finder.castView(view, R.id.ranking_score, "field 'rankingScore'");
        view = finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'");
        target.followButton = finder.castView(view, R.id.btn_follow, "field 'followButton'");
        view = finder.findRequiredView(source, R.id.live_indicator, "field 'liveIndicator'");
        target.liveIndicator = view;
        view = finder.findRequiredView(source, R.id.badge_container, "field 'badgeContainer'");
        target.badgeContainer = finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
    }

    @Override
    public void unbind(T target) {
        target.rankBadgeContainer = null;
        target.profileLeftMargin = null;
        target.rankBadge = null;
        target.rankTextView = null;
        target.profileImageView = null;
        target.userName = null;
        target.level = null;
        target.rankingScore = null;
        target.followButton = null;
        target.liveIndicator = null;
        target.badgeContainer = null;
    }
}
