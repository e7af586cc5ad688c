/*
 * ButterKnife binder for the follower list. bind chains to the superclass binder, then finds
 * R.id.toolbar (failing if that view is absent) and casts it into the toolbar field; unbind calls
 * the superclass first and then nulls that field.
 */
package com.linecorp.linecast.ui.following;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class FollowerListFragment$$ViewBinder<T extends FollowerListFragment> extends ItemLoadFragment$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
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
