/*
 * Binds TouchImageViewActivity's views: it looks up the pager and dot container by id and stores
 * them in the activity's fields, and wires the close button to onClickClose.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class TouchImageViewActivity$$ViewBinder<T extends com.linecorp.linecast.ui.userpage.TouchImageViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and castView converts the view
    // to the field's type.
    view = finder.findRequiredView(source, R.id.user_profile_container, "field 'profileImageContainer'");
    target.profileImageContainer = finder.castView(view, R.id.user_profile_container, "field 'profileImageContainer'");
    view = finder.findRequiredView(source, R.id.dot_container, "field 'dotContainer'");
    target.dotContainer = finder.castView(view, R.id.dot_container, "field 'dotContainer'");
    view = finder.findRequiredView(source, R.id.btn_close, "method 'onClickClose'");
    // A debouncing listener turns rapid repeated taps into a single close call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickClose();
        }
      });
  }

  /**
   * Clears only the two fields; the close listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.profileImageContainer = null;
    target.dotContainer = null;
  }
}
