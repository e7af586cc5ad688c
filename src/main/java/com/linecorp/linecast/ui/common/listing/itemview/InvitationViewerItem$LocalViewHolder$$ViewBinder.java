/*
 * Binds the four views of an InvitationViewerItem.LocalViewHolder (profile image, user name, level
 * and invitation status), casting each to its field's type. All four are required, so bind fails
 * with the quoted field name if one is missing from the layout. unbind sets every field back to
 * null, so the holder keeps no view references afterwards.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class InvitationViewerItem$LocalViewHolder$$ViewBinder<T extends InvitationViewerItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = finder.castView(view, R.id.level, "field 'level'");
    view = finder.findRequiredView(source, R.id.invitation_status, "field 'invitationStatus'");
    target.invitationStatus = finder.castView(view, R.id.invitation_status, "field 'invitationStatus'");
  }

  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.userName = null;
    target.level = null;
    target.invitationStatus = null;
  }
}
