/*
 * Finds the guest viewer row's views in its inflated layout and stores them on the view holder,
 * then nulls each reference on unbind. Every view here is required, so binding fails when the
 * layout lacks any of them.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class CollaboActiveViewerItem$LocalViewHolder$$ViewBinder<T extends CollaboActiveViewerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.profileContainer = finder.castView((View) finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'"), R.id.profile_container, "field 'profileContainer'");
    target.userNameView = finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'userNameView'"), R.id.user_name, "field 'userNameView'");
    target.userLevel = finder.castView((View) finder.findRequiredView(source, R.id.level, "field 'userLevel'"), R.id.level, "field 'userLevel'");
    target.rankingScoreView = finder.castView((View) finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScoreView'"), R.id.ranking_score, "field 'rankingScoreView'");
    // The divider is stored as a plain View with no cast, since bind only changes its visibility.
    target.divider = finder.findRequiredView(source, R.id.divider_between_level_and_ranking_score, "field 'divider'");
    // request_button is stored as inviteBox and has to cast to TextView, because bind sets its
    // text, color and background.
    target.inviteBox = finder.castView((View) finder.findRequiredView(source, R.id.request_button, "field 'inviteBox'"), R.id.request_button, "field 'inviteBox'");
  }

  @Override public void unbind(T target) {
    target.profileContainer = null;
    target.userNameView = null;
    target.userLevel = null;
    target.rankingScoreView = null;
    target.divider = null;
    target.inviteBox = null;
  }
}
