/*
 * Butter Knife binder. It first binds the base fragment's views, then looks up image_preview,
 * casts it, and assigns it to imageView; the bind fails if that view is missing. unbind clears
 * imageView after the base unbind, so the fragment keeps no view reference after teardown.
 */
package com.linecorp.linecast.ui.auth;

import android.view.View;

import com.linecorp.live.R;

// Generated code from Butter Knife. Do not modify!
public class LaunchLoginFragment$$ViewBinder<T extends com.linecorp.linecast.ui.auth.LaunchLoginFragment> extends com.linecorp.linecast.ui.auth.BaseLoginFragment$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.image_preview, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_preview, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.imageView = null;
  }
}
