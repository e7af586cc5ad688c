/*
 * Wires the comment input view's layout to its fields: bind looks up four required views in the
 * given source by id, casts them and stores them in the target, and routes send-button clicks to
 * the target's send handler. unbind clears those same four fields, so it must follow bind and
 * leaves the target holding no views.
 */
package com.linecorp.linecast.ui.p7player;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class CommentInputView$$ViewBinder<T extends CommentInputView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each quoted string names the field in the error ButterKnife raises when a view is
        // missing or cannot be cast.
        view = finder.findRequiredView(source, R.id.input_view_group, "field 'inputViewGroup'");
        target.inputViewGroup = view;
        view = finder.findRequiredView(source, R.id.edit_text, "field 'editText'");
        target.editText = finder.castView(view, R.id.edit_text, "field 'editText'");
        view = finder.findRequiredView(source, R.id.btn_send, "field 'sendButton' and method 'onClickSendButton'");
        target.sendButton = finder.castView(view, R.id.btn_send, "field 'sendButton'");
        // The debouncing listener drops clicks arriving too soon after a prior one before calling
        // onClickSendButton.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickSendButton();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_message_type_toggle, "field 'messageTypeToggleButton'");
        target.messageTypeToggleButton = finder.castView(view, R.id.btn_message_type_toggle, "field 'messageTypeToggleButton'");
    }

    @Override public void unbind(T target) {
        target.inputViewGroup = null;
        target.editText = null;
        target.sendButton = null;
        target.messageTypeToggleButton = null;
    }
}
