/*
 * Adds the settings button to the base login binding. bind() runs the parent binding first, then
 * routes clicks on setting_menu to onClickSettingMenu through a debouncing listener that drops
 * quick repeat clicks. unbind() only delegates, since no field is bound here.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class MyPageLoginFragment$$ViewBinder<T extends com.linecorp.linecast.ui.userpage.MyPageLoginFragment> extends com.linecorp.linecast.ui.auth.BaseLoginFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.setting_menu, "method 'onClickSettingMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettingMenu();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
  }
}
