/*
 * ButterKnife binder that first lets the superclass binder bind its views, then looks up the
 * required R.id.toolbar view in the source and casts it into the fragment's toolbar field; unbind
 * runs the superclass unbind and then sets that field back to null.
 */
package com.linecorp.linecast.ui.fan;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class FanRankingListFragment$$ViewBinder<T extends FanRankingListFragment> extends ItemLoadFragment$$ViewBinder<T> {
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
