/*
 * Fills each view field of a StreamerItem.LocalViewHolder by looking up its resource id in the
 * given source, and clears those fields again on unbind. bind uses findRequiredView for the nine
 * fields that every row layout must contain, so a missing id fails with the quoted field
 * description. The eight PK, live-indicator and badge fields use findOptionalView instead and may
 * stay null. unbind nulls the same seventeen fields that bind sets, so the two methods must be
 * kept in step when a field is added or removed.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class StreamerItem$LocalViewHolder$$ViewBinder<T extends StreamerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Called from ButterKnife.bind in the LocalViewHolder constructor, with the holder's itemView
     * as source.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Plain View fields need no castView step; the lookup result is only cast to View.
        target.rankBadgeContainer = (View) finder.findRequiredView(source, R.id.rank_badge_container, "field 'rankBadgeContainer'");
        target.profileLeftMargin = (View) finder.findRequiredView(source, R.id.profile_left_margin, "field 'profileLeftMargin'");
        // castView checks the found view against the field's declared type and reports the named
        // field if the type does not match, so a layout change to a different widget class fails
        // here rather than later in StreamerItem.bind.
        target.rankBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.rank_badge, "field 'rankBadge'"), R.id.rank_badge, "field 'rankBadge'");
        target.rankTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rank_text, "field 'rankTextView'"), R.id.rank_text, "field 'rankTextView'");
        target.profileImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
        target.userName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'");
        target.level = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.level, "field 'level'"), R.id.level, "field 'level'");
        target.rankingScore = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'"), R.id.ranking_score, "field 'rankingScore'");
        target.followButton = (FollowCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'"), R.id.btn_follow, "field 'followButton'");
        // Optional lookups pass null as the description because no error is raised when the id is
        // absent. These fields match the @Nullable fields in LocalViewHolder.
        target.liveIndicator = (View) finder.findOptionalView(source, R.id.live_indicator, null);
        target.bestPKView = (View) finder.findOptionalView(source, R.id.profile_best_pk_container, null);
        // The optional result still goes through castView so a view of the wrong type is reported,
        // while an absent view is left as null.
        target.ownerPoint = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.pk_recent_owner_pk_score, null), R.id.pk_recent_owner_pk_score, "field 'ownerPoint'");
        target.opponentPoint = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.pk_recent_opponent_pk_score, null), R.id.pk_recent_opponent_pk_score, "field 'opponentPoint'");
        target.pkResult = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.pk_recent_result, null), R.id.pk_recent_result, "field 'pkResult'");
        target.pkDate = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.pk_recent_date, null), R.id.pk_recent_date, "field 'pkDate'");
        target.pkTopDivider = (View) finder.findOptionalView(source, R.id.pk_top_divider, null);
        target.badgeContainer = (ViewGroup) finder.castView((View) finder.findOptionalView(source, R.id.badge_container, null), R.id.badge_container, "field 'badgeContainer'");
    }

    /**
     * Reverses bind field by field.
     */
    @Override
    public void unbind(T target) {
        // Clearing every reference lets the holder be released without keeping its view tree
        // reachable through these fields.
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
        target.bestPKView = null;
        target.ownerPoint = null;
        target.opponentPoint = null;
        target.pkResult = null;
        target.pkDate = null;
        target.pkTopDivider = null;
        target.badgeContainer = null;
    }
}
