/*
 * ButterKnife binder that fills the five view fields of a StreamerProfileListItem holder from its
 * layout and clears them again. bind looks up each view by id and casts it into its field, and
 * unbind sets every field back to null so the holder no longer references those views.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

public class StreamerProfileListItem$LocalViewHolder$$ViewBinder<T extends StreamerProfileListItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView looks up the view by id, and castView converts it
   * to the field's type. The quoted field name appears in the error if a required view is missing
   * from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.profile_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.pager_indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.live_onair, "field 'liveView'");
    target.liveView = finder.castView(view, R.id.live_onair, "field 'liveView'");
    view = finder.findRequiredView(source, R.id.ranking_event_container, "field 'rankingEventContainer'");
    target.rankingEventContainer = finder.castView(view, R.id.ranking_event_container, "field 'rankingEventContainer'");
    view = finder.findRequiredView(source, R.id.ranking_event_text, "field 'rankingEventText'");
    target.rankingEventText = finder.castView(view, R.id.ranking_event_text, "field 'rankingEventText'");
  }

  /**
   * Nulls the same five fields that bind filled, so the holder stops keeping its views reachable.
   */
  @Override public void unbind(T target) {
    target.pager = null;
    target.indicator = null;
    target.liveView = null;
    target.rankingEventContainer = null;
    target.rankingEventText = null;
  }
}
