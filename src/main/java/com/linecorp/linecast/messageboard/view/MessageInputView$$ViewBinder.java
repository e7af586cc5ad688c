/*
 * ButterKnife binder that finds each required child in MessageInputView's inflated layout, assigns
 * it to the matching field and wires the send and unblock buttons to their click handlers. Unbind
 * clears those fields again.
 */
package com.linecorp.linecast.messageboard.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class MessageInputView$$ViewBinder<T extends com.linecorp.linecast.messageboard.view.MessageInputView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws with the given description if the id is absent, so the layout must
    // contain every bound view.
    target.inputViewGroup = finder.findRequiredView(source, R.id.input_view_group, "field 'inputViewGroup'");
    target.editText = finder.castView(finder.findRequiredView(source, R.id.edit_text, "field 'editText'"), R.id.edit_text, "field 'editText'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_send, "field 'sendButton' and method 'onClickSendButton'");
    target.sendButton = finder.castView(view, R.id.btn_send, "field 'sendButton'");
    // The debouncing listener drops rapid repeat taps, so a double tap does not call
    // onClickSendButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendButton();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_unblock, "field 'unblockButton' and method 'onClickUnblockButton'");
    target.unblockButton = finder.castView(view, R.id.btn_unblock, "field 'unblockButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUnblockButton();
      }
    });
    target.messageInfoView = finder.castView(finder.findRequiredView(source, R.id.message_info, "field 'messageInfoView'"), R.id.message_info, "field 'messageInfoView'");
    target.profileImage = finder.castView(finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'"), R.id.profile_image, "field 'profileImage'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the target's references to the views; the click listeners remain
    // set on the views themselves.
    target.inputViewGroup = null;
    target.editText = null;
    target.sendButton = null;
    target.unblockButton = null;
    target.messageInfoView = null;
    target.profileImage = null;
  }
}
