/*
 * Connects CollaboViewController's view fields to its inflated layout. bind looks up each id in
 * the source view and stores it, casting where the field is a narrower type such as ImageView or
 * TextViewCompat. unbind sets every one of the seven fields back to null. findRequiredView fails
 * with the quoted field description when an id is missing, so the layout must contain all seven
 * ids.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public class CollaboViewController$$ViewBinder<T extends CollaboViewController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_container, "field 'loadingContainer'");
    target.loadingContainer = view;
    view = finder.findRequiredView(source, R.id.live_container, "field 'liveContainer'");
    target.liveContainer = view;
    // castView converts the found View to the field's declared type, so a layout view of another
    // class fails here with the field named.
    view = finder.findRequiredView(source, R.id.loading_image, "field 'loadingImageView'");
    target.loadingImageView = finder.castView(view, R.id.loading_image, "field 'loadingImageView'");
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'profileNameView'");
    target.profileNameView = finder.castView(view, R.id.profile_name, "field 'profileNameView'");
    view = finder.findRequiredView(source, R.id.streamer_view, "field 'streamerView'");
    target.streamerView = view;
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
  }

  @Override public void unbind(final T target) {
    target.loadingContainer = null;
    target.liveContainer = null;
    target.loadingImageView = null;
    target.profileImageView = null;
    target.profileNameView = null;
    target.streamerView = null;
    target.cancelButton = null;
  }
}
