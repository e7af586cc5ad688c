/*
 * Connects the fragment's toolbar field to the view with the toolbar id, and on unbind drops that
 * reference after the parent class clears its own fields.
 */
package com.linecorp.linecast.ui.setting.block;

import android.view.View;

import com.linecorp.live.R;

public class BlockedUserListFragment$$ViewBinder<T extends com.linecorp.linecast.ui.setting.block.BlockedUserListFragment> extends com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // The parent class binds its fields first, so inherited views exist before this class adds its
    // own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.toolbar = null;
  }
}
