/*
 * ButterKnife binder for ApplicantGuestItem.LocalViewHolder. bind finds the snapshot image, user
 * layer, profile image, name and level views by id, casts them where the field type needs it and
 * stores them in the holder. unbind sets the same five fields back to null.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class ApplicantGuestItem$LocalViewHolder$$ViewBinder<T extends ApplicantGuestItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.snapshot_image, "field 'snapShotImageView'");
    target.snapShotImageView = (ImageView) finder.castView(view, R.id.snapshot_image, "field 'snapShotImageView'");
    view = finder.findRequiredView(source, R.id.layout_user, "field 'userLayer'");
    // The user layer is kept as a plain View, so it needs no cast; ApplicantGuestItem uses it as a
    // click target.
    target.userLayer = view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'");
    target.profileImage = (ImageView) finder.castView(view, R.id.profile_image, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = (LevelTextView) finder.castView(view, R.id.level, "field 'level'");
  }

  @Override public void unbind(T target) {
    target.snapShotImageView = null;
    target.userLayer = null;
    target.profileImage = null;
    target.userName = null;
    target.level = null;
  }
}
