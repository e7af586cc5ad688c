/*
 * Extends the base ItemLoadFragment binder: bind runs the parent's bindings first, then binds the
 * required toolbar view, and unbind clears the parent's fields before nulling toolbar.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class PledgeFanViewFragment$$ViewBinder<T extends PledgeFanViewFragment> extends ItemLoadFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
