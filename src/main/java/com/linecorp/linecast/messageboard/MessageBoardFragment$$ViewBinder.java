/*
 * Copies each view of the inflated board layout into the matching field of MessageBoardFragment
 * when ButterKnife binds it, and clears all nine fields again on unbind.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.messageboard.view.MessageInputView;
import com.linecorp.linecast.widget.DetectableSoftKeyboardRelativeLayout;
import com.linecorp.live.R;

public class MessageBoardFragment$$ViewBinder<T extends MessageBoardFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required, so a missing id fails bind at once; the quoted field name
        // labels that failure, and castView checks the view's type.
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.messageDisabledView = (View) finder.findRequiredView(source, R.id.message_disabled_view, "field 'messageDisabledView'");
        target.messageContainer = (DetectableSoftKeyboardRelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.message_container, "field 'messageContainer'"), R.id.message_container, "field 'messageContainer'");
        target.messageInputView = (MessageInputView) finder.castView((View) finder.findRequiredView(source, R.id.message_input_view, "field 'messageInputView'"), R.id.message_input_view, "field 'messageInputView'");
        target.messageDisabledProfile = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'messageDisabledProfile'"), R.id.profile_image, "field 'messageDisabledProfile'");
        target.replyInfoLayout = (View) finder.findRequiredView(source, R.id.reply_info_layout, "field 'replyInfoLayout'");
        target.replyNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.reply_name, "field 'replyNameView'"), R.id.reply_name, "field 'replyNameView'");
        target.replyCloseBtn = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.reply_close, "field 'replyCloseBtn'"), R.id.reply_close, "field 'replyCloseBtn'");
        target.chatDeactivatedBgView = (View) finder.findRequiredView(source, R.id.chat_deactivated_bg, "field 'chatDeactivatedBgView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields stops the fragment from holding views after its view is destroyed.
        target.toolbar = null;
        target.messageDisabledView = null;
        target.messageContainer = null;
        target.messageInputView = null;
        target.messageDisabledProfile = null;
        target.replyInfoLayout = null;
        target.replyNameView = null;
        target.replyCloseBtn = null;
        target.chatDeactivatedBgView = null;
    }
}
