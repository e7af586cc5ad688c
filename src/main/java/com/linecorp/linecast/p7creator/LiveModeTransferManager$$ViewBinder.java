/*
 * Connects the five view fields of LiveModeTransferManager to the views with matching ids found
 * under the given source, and clears them again. bind looks up each id as a required view and
 * casts it to the field's type; unbind sets every field back to null.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class LiveModeTransferManager$$ViewBinder<T extends LiveModeTransferManager> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking one of these ids fails here with the quoted
    // field name in the error.
    view = finder.findRequiredView(source, R.id.container_cache_still_frame_without_profile, "field 'bgContainerWithoutProfile'");
    target.bgContainerWithoutProfile = finder.castView(view, R.id.container_cache_still_frame_without_profile, "field 'bgContainerWithoutProfile'");
    view = finder.findRequiredView(source, R.id.container_cache_still_frame_with_profile, "field 'bgContainerWithProfile'");
    target.bgContainerWithProfile = finder.castView(view, R.id.container_cache_still_frame_with_profile, "field 'bgContainerWithProfile'");
    view = finder.findRequiredView(source, R.id.profile_image_container, "field 'profileImageContainer'");
    target.profileImageContainer = finder.castView(view, R.id.profile_image_container, "field 'profileImageContainer'");
    view = finder.findRequiredView(source, R.id.profile, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.layer_image, "field 'layerAnimationView'");
    target.layerAnimationView = finder.castView(view, R.id.layer_image, "field 'layerAnimationView'");
  }

  @Override
  public void unbind(T target) {
    // After this the manager's null checks on profileImageContainer, layerAnimationView and
    // profileImageView make their methods return early.
    target.bgContainerWithoutProfile = null;
    target.bgContainerWithProfile = null;
    target.profileImageContainer = null;
    target.profileImageView = null;
    target.layerAnimationView = null;
  }
}
