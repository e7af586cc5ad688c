/*
 * ButterKnife binder that lets the base binder wire the shared views first, then attaches
 * debounced click listeners that route taps on the gem count to onClickGemIcon and taps on the VIP
 * icon to onClickVipIcon.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ViewerProfileDialogFragment$$ViewBinder<T extends ViewerProfileDialogFragment> extends BaseUserProfileDialogFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the layout lacks the view; the string names the target method
    // for that failure message.
    view = finder.findRequiredView(source, R.id.gemCount, "method 'onClickGemIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGemIcon();
      }
    });
    view = finder.findRequiredView(source, R.id.vip_icon, "method 'onClickVipIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVipIcon();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The two click listeners are kept in no field, so unbinding only needs the base binder's
    // cleanup.
    super.unbind(target);
  }
}
