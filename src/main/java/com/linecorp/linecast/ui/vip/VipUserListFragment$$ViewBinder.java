/*
 * Binds VipUserListFragment's root view, list, container and tab view from the inflated source,
 * and wires the root and tab taps to the fragment's click methods. unbind clears the same four
 * fields. ButterKnife's findRequiredView fails with the given description string if an id is
 * absent.
 */
package com.linecorp.linecast.ui.vip;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class VipUserListFragment$$ViewBinder<T extends VipUserListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_vip_layout, "field 'rootView' and method 'onClickBg'");
    target.rootView = view;
    // The debouncing listener ignores rapid repeat taps, so onClickBg is not run twice for one
    // burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBg(p0);
      }
    });
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.vipContainer = finder.findRequiredView(source, R.id.vipContain, "field 'vipContainer'");
    view = finder.findRequiredView(source, R.id.vipTapView, "field 'vipTabView' and method 'onClickVipTab'");
    // castView checks that the found view fits the TextView field before assigning it.
    target.vipTabView = finder.castView(view, R.id.vipTapView, "field 'vipTabView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVipTab(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.rootView = null;
    target.recyclerView = null;
    target.vipContainer = null;
    target.vipTabView = null;
  }
}
