/*
 * Binds GuestCallFragment's view fields to its layout and wires its single click handler. bind
 * resolves each required id in the source view, casting to the field's type where needed, and
 * stores it on the target. unbind clears the same thirteen fields. An id missing from the layout
 * makes findRequiredView fail with the quoted description, which names the field that could not be
 * bound.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class GuestCallFragment$$ViewBinder<T extends GuestCallFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.guestcall_root, "field 'guestCallRoot'");
    target.guestCallRoot = finder.castView(view, R.id.guestcall_root, "field 'guestCallRoot'");
    view = finder.findRequiredView(source, R.id.guestcall_surfaceview_container, "field 'guestCallSurfaceViewContainer'");
    target.guestCallSurfaceViewContainer = finder.castView(view, R.id.guestcall_surfaceview_container, "field 'guestCallSurfaceViewContainer'");
    view = finder.findRequiredView(source, R.id.guestcall_imageview_container, "field 'guestCallImageViewContainer'");
    target.guestCallImageViewContainer = finder.castView(view, R.id.guestcall_imageview_container, "field 'guestCallImageViewContainer'");
    view = finder.findRequiredView(source, R.id.guestcall_debuginfoview, "field 'guestCallDebugInfoView'");
    target.guestCallDebugInfoView = finder.castView(view, R.id.guestcall_debuginfoview, "field 'guestCallDebugInfoView'");
    view = finder.findRequiredView(source, R.id.guestcall_cover_image_view, "field 'guestCallCoverImageView'");
    target.guestCallCoverImageView = finder.castView(view, R.id.guestcall_cover_image_view, "field 'guestCallCoverImageView'");
    view = finder.findRequiredView(source, R.id.guestcall_profile_image_view, "field 'guestCallProfileImageView'");
    target.guestCallProfileImageView = finder.castView(view, R.id.guestcall_profile_image_view, "field 'guestCallProfileImageView'");
    view = finder.findRequiredView(source, R.id.guestcall_slot_1, "field 'guestCallSlot1'");
    target.guestCallSlot1 = finder.castView(view, R.id.guestcall_slot_1, "field 'guestCallSlot1'");
    view = finder.findRequiredView(source, R.id.guestcall_slot_2, "field 'guestCallSlot2'");
    target.guestCallSlot2 = finder.castView(view, R.id.guestcall_slot_2, "field 'guestCallSlot2'");
    view = finder.findRequiredView(source, R.id.face_detect_view, "field 'faceDetectView'");
    // faceDetectView, mouthOpenView and countdownView are plain View fields, so they are stored
    // without a cast.
    target.faceDetectView = view;
    view = finder.findRequiredView(source, R.id.mouth_open_view, "field 'mouthOpenView'");
    target.mouthOpenView = view;
    view = finder.findRequiredView(source, R.id.countdown_view, "field 'countdownView'");
    target.countdownView = view;
    // The field is bound from the id coountdown_image, which must match the layout's id exactly as
    // written.
    view = finder.findRequiredView(source, R.id.coountdown_image, "field 'countdownImageView'");
    target.countdownImageView = finder.castView(view, R.id.coountdown_image, "field 'countdownImageView'");
    view = finder.findRequiredView(source, R.id.scale_panel, "field 'scalePanel'");
    target.scalePanel = finder.castView(view, R.id.scale_panel, "field 'scalePanel'");
    view = finder.findRequiredView(source, R.id.guestcall_close_button, "method 'onClickGuestCall'");
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a burst of taps
    // reaches onClickGuestCall once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickGuestCall();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays set on the close button and still
   * refers to the target.
   */
  @Override public void unbind(final T target) {
    target.guestCallRoot = null;
    target.guestCallSurfaceViewContainer = null;
    target.guestCallImageViewContainer = null;
    target.guestCallDebugInfoView = null;
    target.guestCallCoverImageView = null;
    target.guestCallProfileImageView = null;
    target.guestCallSlot1 = null;
    target.guestCallSlot2 = null;
    target.faceDetectView = null;
    target.mouthOpenView = null;
    target.countdownView = null;
    target.countdownImageView = null;
    target.scalePanel = null;
  }
}
