/*
 * Copies the views of one fan-ranking row into the six fields of
 * PledgeOngoingFanItem.LocalViewHolder, and clears those fields again on unbind. ButterKnife.bind,
 * called from the holder's constructor, runs bind. unbind nulls the same six fields, so the holder
 * no longer holds the row's views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class PledgeOngoingFanItem$LocalViewHolder$$ViewBinder<T extends PledgeOngoingFanItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required. findRequiredView fails when the id is not in source, and
        // castView fails when the view is not of the field's type. The quoted field name is used
        // only to word those errors.
        target.rankingNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ranking_number, "field 'rankingNumber'"), R.id.ranking_number, "field 'rankingNumber'");
        target.profileImageContainer = (FrameThumbnail) finder.castView((View) finder.findRequiredView(source, R.id.profile_image_container, "field 'profileImageContainer'"), R.id.profile_image_container, "field 'profileImageContainer'");
        target.name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
        target.userLevel = (LevelTextView) finder.castView((View) finder.findRequiredView(source, R.id.user_level, "field 'userLevel'"), R.id.user_level, "field 'userLevel'");
        target.score = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.score, "field 'score'"), R.id.score, "field 'score'");
        target.profileRankingBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_ranking_badge, "field 'profileRankingBadge'"), R.id.profile_ranking_badge, "field 'profileRankingBadge'");
    }

    @Override
    public void unbind(T target) {
        // unbind mirrors bind field for field, so a field added to one must also be added to the
        // other.
        target.rankingNumber = null;
        target.profileImageContainer = null;
        target.name = null;
        target.userLevel = null;
        target.score = null;
        target.profileRankingBadge = null;
    }
}
