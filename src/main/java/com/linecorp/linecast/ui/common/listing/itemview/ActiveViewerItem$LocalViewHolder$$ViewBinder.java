/*
 * ButterKnife binder for ActiveViewerItem.LocalViewHolder. bind looks up four views by id and
 * stores each in the holder's fields, cast to the field's type, and unbind clears those fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.live.R;

public class ActiveViewerItem$LocalViewHolder$$ViewBinder<T extends ActiveViewerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout that lacks one of these ids fails the bind; the quoted
    // string names the field in that failure.
    view = finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'");
    target.profileContainer = (FrameThumbnail) finder.castView(view, R.id.profile_container, "field 'profileContainer'");
    view = finder.findRequiredView(source, R.id.user_info_layout, "field 'userInfoLayout'");
    target.userInfoLayout = view;
    view = finder.findRequiredView(source, R.id.name_text, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, R.id.name_text, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.ranking_score_text, "field 'rankingScoreView'");
    target.rankingScoreView = (TextView) finder.castView(view, R.id.ranking_score_text, "field 'rankingScoreView'");
  }

  @Override public void unbind(T target) {
    target.profileContainer = null;
    target.userInfoLayout = null;
    target.nameView = null;
    target.rankingScoreView = null;
  }
}
