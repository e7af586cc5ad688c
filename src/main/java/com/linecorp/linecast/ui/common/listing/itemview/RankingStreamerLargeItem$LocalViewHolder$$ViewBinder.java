/*
 * Fills the view fields of a RankingStreamerLargeItem.LocalViewHolder through a ButterKnife Finder
 * and clears them again. bind looks up five views with findRequiredView and casts each to its
 * field type, then looks up seven more with findOptionalView, which the layout may leave out.
 * unbind sets all twelve fields to null so the holder stops holding references to the row's views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public class RankingStreamerLargeItem$LocalViewHolder$$ViewBinder<T extends RankingStreamerLargeItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the target field, so a failed lookup or cast can report which
   * field it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = (ImageView) finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextViewCompat) finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = (LevelTextView) finder.castView(view, R.id.level, "field 'level'");
    view = finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'");
    target.rankingScore = (TextView) finder.castView(view, R.id.ranking_score, "field 'rankingScore'");
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'followButton'");
    target.followButton = (FollowCheckBox) finder.castView(view, R.id.btn_follow, "field 'followButton'");
    // From here on the lookups are optional, matching the fields marked Nullable in the holder;
    // liveIndicator and bestPKView are plain View fields, so they need no cast.
    view = finder.findOptionalView(source, R.id.live_indicator, null);
    target.liveIndicator = view;
    view = finder.findOptionalView(source, R.id.badge_container, null);
    target.badgeContainer = (ViewGroup) finder.castView(view, R.id.badge_container, "field 'badgeContainer'");
    view = finder.findOptionalView(source, R.id.profile_best_pk_container, null);
    target.bestPKView = view;
    view = finder.findOptionalView(source, R.id.pk_recent_owner_pk_score, null);
    target.ownerPoint = (TextView) finder.castView(view, R.id.pk_recent_owner_pk_score, "field 'ownerPoint'");
    view = finder.findOptionalView(source, R.id.pk_recent_opponent_pk_score, null);
    target.opponentPoint = (TextView) finder.castView(view, R.id.pk_recent_opponent_pk_score, "field 'opponentPoint'");
    view = finder.findOptionalView(source, R.id.pk_recent_result, null);
    target.pkResult = (TextView) finder.castView(view, R.id.pk_recent_result, "field 'pkResult'");
    view = finder.findOptionalView(source, R.id.pk_recent_date, null);
    target.pkDate = (TextView) finder.castView(view, R.id.pk_recent_date, "field 'pkDate'");
  }

  /**
   * Clears exactly the twelve fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.userName = null;
    target.level = null;
    target.rankingScore = null;
    target.followButton = null;
    target.liveIndicator = null;
    target.badgeContainer = null;
    target.bestPKView = null;
    target.ownerPoint = null;
    target.opponentPoint = null;
    target.pkResult = null;
    target.pkDate = null;
  }
}
