/*
 * Connects RankingEventLargeLayout's view fields to the views found under a source by resource id,
 * and clears them again. bind looks up each required view and casts it to its field's type. unbind
 * sets every field back to null so the views can be released.
 */
package com.linecorp.linecast.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventLargeLayout$$ViewBinder<T extends RankingEventLargeLayout> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the description text when an id is not found, so all ten
        // views must be present in the source.
        target.profileContainer = finder.castView((View) finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'"), R.id.profile_container, "field 'profileContainer'");
        // Needs no cast call, because the field is a plain View.
        target.liveIndicator = (View) finder.findRequiredView(source, R.id.live_indicator, "field 'liveIndicator'");
        target.profileImageView = finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
        target.badgeContainer = finder.castView((View) finder.findRequiredView(source, R.id.badge_container, "field 'badgeContainer'"), R.id.badge_container, "field 'badgeContainer'");
        target.liveBadgeContainer = finder.castView((View) finder.findRequiredView(source, R.id.live_badge_container, "field 'liveBadgeContainer'"), R.id.live_badge_container, "field 'liveBadgeContainer'");
        target.userName = finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'");
        target.level = finder.castView((View) finder.findRequiredView(source, R.id.level, "field 'level'"), R.id.level, "field 'level'");
        target.rankTextView = finder.castView((View) finder.findRequiredView(source, R.id.rank_text, "field 'rankTextView'"), R.id.rank_text, "field 'rankTextView'");
        target.rankBadge = finder.castView((View) finder.findRequiredView(source, R.id.rank_badge, "field 'rankBadge'"), R.id.rank_badge, "field 'rankBadge'");
        target.rankingScore = finder.castView((View) finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'"), R.id.ranking_score, "field 'rankingScore'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the fields are null, so code that uses these views, such as bindRanking,
        // must run between bind and unbind.
        target.profileContainer = null;
        target.liveIndicator = null;
        target.profileImageView = null;
        target.badgeContainer = null;
        target.liveBadgeContainer = null;
        target.userName = null;
        target.level = null;
        target.rankTextView = null;
        target.rankBadge = null;
        target.rankingScore = null;
    }
}
