/*
 * ButterKnife binder for VipIconViewHolder: bind looks up vip_icon and casts it into the vipIcon
 * field, and unbind sets that field back to null.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class VipIconViewHolder$$ViewBinder<T extends VipIconViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vip_icon, "field 'vipIcon'");
    target.vipIcon = finder.castView(view, R.id.vip_icon, "field 'vipIcon'");
  }

  @Override public void unbind(T target) {
    target.vipIcon = null;
  }
}
