/*
 * Connects the eight view fields and three click handlers of
 * RankingEventOngoingResultDialogFragment to views inside source. Each id is looked up with
 * findRequiredView, which throws if it is absent, and castView converts it to the field type; the
 * quoted text names the field or method in that error. The layout ids user_name and level feed
 * fields named streamerName and streamerLevel. unbind nulls only the eight fields, and the click
 * listeners stay attached to their views.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class RankingEventOngoingResultDialogFragment$$ViewBinder<T extends RankingEventOngoingResultDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_event, "field 'iconEvent'");
    target.iconEvent = finder.castView(view, R.id.icon_event, "field 'iconEvent'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profile_image, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.rank_badge, "field 'rankBadge'");
    target.rankBadge = finder.castView(view, R.id.rank_badge, "field 'rankBadge'");
    view = finder.findRequiredView(source, R.id.rank_text, "field 'rankText'");
    target.rankText = finder.castView(view, R.id.rank_text, "field 'rankText'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'streamerName'");
    target.streamerName = finder.castView(view, R.id.user_name, "field 'streamerName'");
    view = finder.findRequiredView(source, R.id.level, "field 'streamerLevel'");
    target.streamerLevel = finder.castView(view, R.id.level, "field 'streamerLevel'");
    view = finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'");
    target.rankingScore = finder.castView(view, R.id.ranking_score, "field 'rankingScore'");
    view = finder.findRequiredView(source, R.id.close, "method 'onClickClose'");
    // DebouncingOnClickListener ignores further clicks until the first one's handler has run and
    // the main thread has moved on, which guards against rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickClose();
      }
    });
    // Clicks on root_layout and on content go to different handlers, so the fragment can dismiss
    // on one and ignore the other.
    view = finder.findRequiredView(source, R.id.root_layout, "method 'onClickBackground'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickBackground();
      }
    });
    view = finder.findRequiredView(source, R.id.content, "method 'onClickContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickContent();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.iconEvent = null;
    target.title = null;
    target.profileImage = null;
    target.rankBadge = null;
    target.rankText = null;
    target.streamerName = null;
    target.streamerLevel = null;
    target.rankingScore = null;
  }
}
