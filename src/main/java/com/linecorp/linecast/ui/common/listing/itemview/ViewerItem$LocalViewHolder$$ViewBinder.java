/*
 * Connects each view field of ViewerItem's row holder to its view in the row layout by id, and
 * clears those fields again on unbind. The required lookups fail with the quoted field description
 * when an id is absent from the layout or the view has the wrong type. The live indicator and
 * badge container are optional and may end up null.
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

public class ViewerItem$LocalViewHolder$$ViewBinder<T extends ViewerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, T target, Object source) {
		// Required lookups use the quoted string to name the field in the error raised when the id
		// is missing, so a layout without one of these ids fails at bind time rather than later in
		// ViewerItem.bind.
		target.rankBadgeContainer = finder.findRequiredView(source, R.id.rank_badge_container, "field 'rankBadgeContainer'");
		target.profileLeftMargin = finder.findRequiredView(source, R.id.profile_left_margin, "field 'profileLeftMargin'");
		target.rankBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.rank_badge, "field 'rankBadge'"), R.id.rank_badge, "field 'rankBadge'");
		target.rankTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rank_text, "field 'rankTextView'"), R.id.rank_text, "field 'rankTextView'");
		target.profileImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
		target.userName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'");
		target.level = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.level, "field 'level'"), R.id.level, "field 'level'");
		target.rankingDivider = finder.findRequiredView(source, R.id.divider_between_level_and_ranking_score, "field 'rankingDivider'");
		target.rankingScore = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'"), R.id.ranking_score, "field 'rankingScore'");
		target.followButton = (FollowCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'"), R.id.btn_follow, "field 'followButton'");
		// Optional lookups pass no description and leave the field null when the layout lacks the
		// id, matching the @Nullable fields in the holder.
		target.liveIndicator = finder.findOptionalView(source, R.id.live_indicator, null);
		target.badgeContainer = (ViewGroup) finder.castView((View) finder.findOptionalView(source, R.id.badge_container, null), R.id.badge_container, "field 'badgeContainer'");
	}

	@Override
	public void unbind(T target) {
		// Clearing every field drops the holder's references to the row's views, so the fields
		// must be bound again before the holder is used.
		target.rankBadgeContainer = null;
		target.profileLeftMargin = null;
		target.rankBadge = null;
		target.rankTextView = null;
		target.profileImageView = null;
		target.userName = null;
		target.level = null;
		target.rankingDivider = null;
		target.rankingScore = null;
		target.followButton = null;
		target.liveIndicator = null;
		target.badgeContainer = null;
	}
}
