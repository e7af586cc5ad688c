/*
 * Fills and clears the single message field of StreamerRankingEventResultMessageViewHolder for
 * ButterKnife. bind requires R.id.message under the source and casts it to TextView. unbind nulls
 * the field.
 */
package com.linecorp.linecast.p7chat.viewholders;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class StreamerRankingEventResultMessageViewHolder$$ViewBinder<T extends StreamerRankingEventResultMessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.message = finder.castView(finder.findRequiredView(source, R.id.message, "field 'message'"), R.id.message, "field 'message'");
  }

  @Override public void unbind(T target) {
    target.message = null;
  }
}
