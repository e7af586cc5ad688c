/*
 * Connects the view fields of ViewerItemExtend's row holder to views in the notification row
 * layout by id, and clears them on unbind. Every lookup except the live badge is required and
 * fails with the quoted field description when the id is absent or the view has the wrong type.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class ViewerItemExtend$LocalViewHolder$$ViewBinder<T extends ViewerItemExtend.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, T target, Object source) {
		target.rankBadgeContainer = finder.findRequiredView(source, R.id.rank_badge_container, "field 'rankBadgeContainer'");
		target.profileLeftMargin = finder.findRequiredView(source, R.id.profile_left_margin, "field 'profileLeftMargin'");
		target.profileImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
		target.userName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'");
		target.level = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.level, "field 'level'"), R.id.level, "field 'level'");
		target.rankingDivider = finder.findRequiredView(source, R.id.divider_between_level_and_ranking_score, "field 'rankingDivider'");
		target.rankingScore = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'"), R.id.ranking_score, "field 'rankingScore'");
		// The notify switch must be a SwitchCompat, and castView checks the type before the
		// assignment.
		target.notifyButton = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.btn_notify, "field 'notifyButton'"), R.id.btn_notify, "field 'notifyButton'");
		// The live badge is optional and stays null when the layout lacks it.
		target.liveBadge = finder.findOptionalView(source, R.id.live_badge, null);
	}

	@Override
	public void unbind(T target) {
		// Nulling all fields drops the references to the row's views until the next bind.
		target.rankBadgeContainer = null;
		target.profileLeftMargin = null;
		target.profileImageView = null;
		target.userName = null;
		target.level = null;
		target.rankingDivider = null;
		target.rankingScore = null;
		target.notifyButton = null;
		target.liveBadge = null;
	}
}
