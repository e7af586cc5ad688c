/*
 * Binds the four views of a blocked-user row holder by id from the source and clears them on
 * unbind. Each lookup is required, so a layout without one of these ids throws during bind with
 * the quoted field name.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BlockItem$LocalViewHolder$$ViewBinder<T extends BlockItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.user_name, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.admin_block_statement, "field 'adminBlockStatement'");
    target.adminBlockStatement = finder.castView(view, R.id.admin_block_statement, "field 'adminBlockStatement'");
    // The view under block_button goes into the field blockCheckBox; castView requires its type to
    // match the holder's CheckBox field.
    view = finder.findRequiredView(source, R.id.block_button, "field 'blockCheckBox'");
    target.blockCheckBox = finder.castView(view, R.id.block_button, "field 'blockCheckBox'");
  }

  /**
   * Releases all four view references that bind set.
   */
  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.userNameView = null;
    target.adminBlockStatement = null;
    target.blockCheckBox = null;
  }
}
