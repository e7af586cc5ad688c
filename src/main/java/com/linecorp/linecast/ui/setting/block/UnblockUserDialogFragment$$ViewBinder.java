/*
 * Looks up the icon and name views inside the given source and assigns them to the dialog
 * fragment's fields. Unbind sets both back to null.
 */
package com.linecorp.linecast.ui.setting.block;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UnblockUserDialogFragment$$ViewBinder<T extends com.linecorp.linecast.ui.setting.block.UnblockUserDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.icon_image_view, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon_image_view, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.name_text_view, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name_text_view, "field 'nameView'");
  }

  @Override public void unbind(T target) {
    target.iconView = null;
    target.nameView = null;
  }
}
