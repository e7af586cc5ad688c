/*
 * Attaches the guest call dialog to its layout. bind looks up seven views by id and casts all of
 * them except the accepted-profile container, which is stored as a plain View. It also sets
 * listeners on the reject and accept buttons that call onReject and onAccept. unbind nulls the
 * seven view fields; the button listeners occupy no field, so there is nothing to clear for them.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class AcceptGuestCallFragment$$ViewBinder<T extends com.linecorp.linecast.ui.p7player.guestcall.AcceptGuestCallFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is missing from the
    // layout, so every binding here is mandatory.
    view = finder.findRequiredView(source, R.id.image_profile, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.image_profile, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.profile_accepted, "field 'acceptedProfileContainer'");
    // No cast is needed because the field is declared as a plain View.
    target.acceptedProfileContainer = view;
    view = finder.findRequiredView(source, R.id.image_my_profile, "field 'myProfileImage'");
    target.myProfileImage = finder.castView(view, R.id.image_my_profile, "field 'myProfileImage'");
    view = finder.findRequiredView(source, R.id.image_other_profile, "field 'otherProfileImage'");
    target.otherProfileImage = finder.castView(view, R.id.image_other_profile, "field 'otherProfileImage'");
    view = finder.findRequiredView(source, R.id.text_time, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.text_time, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.text_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.text_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.text_description, "field 'descriptionText'");
    target.descriptionText = finder.castView(view, R.id.text_description, "field 'descriptionText'");
    view = finder.findRequiredView(source, R.id.btn_reject, "method 'onReject'");
    // Debounced, so a rapid second tap is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onReject();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_accept, "method 'onAccept'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAccept();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared; the listeners stay on the views and still reference the
    // target.
    target.profileImage = null;
    target.acceptedProfileContainer = null;
    target.myProfileImage = null;
    target.otherProfileImage = null;
    target.timeText = null;
    target.titleText = null;
    target.descriptionText = null;
  }
}
