/*
 * Binds the fragment's profile icon. It finds the required view by profile_edit_icon, casts it
 * into profileIconView and installs a debounced click listener that calls onEditProfileIcon.
 * unbind clears the field but leaves the listener on the view.
 */
package com.linecorp.linecast.ui.common.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("ConstantConditions")
public class BaseProfileImageEditFragment$$ViewBinder<T extends BaseProfileImageEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_edit_icon, "field 'profileIconView' and method 'onEditProfileIcon'");
    target.profileIconView = finder.castView(view, R.id.profile_edit_icon, "field 'profileIconView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEditProfileIcon();
      }
    });
  }

  @Override public void unbind(T target) {
    target.profileIconView = null;
  }
}
