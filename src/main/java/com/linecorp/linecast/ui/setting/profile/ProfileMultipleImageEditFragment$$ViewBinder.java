/*
 * Binds ProfileMultipleImageEditFragment's toolbar and sort layout by required id lookup and
 * type-checked cast, and clears both on unbind; it has no parent binder and no click handlers.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.SortLayout;
import com.linecorp.live.R;

public class ProfileMultipleImageEditFragment$$ViewBinder<T extends ProfileMultipleImageEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.sortLayout = (SortLayout) finder.castView((View) finder.findRequiredView(source, R.id.sortLayout, "field 'sortLayout'"), R.id.sortLayout, "field 'sortLayout'");
  }

  /**
   * Resets the two fields assigned in bind, so the fragment keeps no reference to them after
   * unbind.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.sortLayout = null;
  }
}
