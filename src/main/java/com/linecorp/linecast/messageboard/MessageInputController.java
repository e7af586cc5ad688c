package com.linecorp.linecast.messageboard;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linecast.messageboard.model.UserView;
import com.linecorp.linecast.messageboard.view.MessageInputView;
import com.linecorp.linecast.p7chat.ratelimit.ChatBlockPolicy;

/**
 * Drives the board's input: the reply bar (target name and close button) and sending. A send
 * without a reply target is a new comment; with one it is a reply to the target's comment, naming
 * the target's author. The views are set by MessageBoardFragment once they are bound.
 */
public final class MessageInputController implements MessageInputView.SendListener {

    public interface ReplyListener {
        void onReplyTargetChanged(MessageItem targetItem);

        void onMessageSent(MessageItem newItem, UserView userView, String itemId);
    }

    final MessageBoardFragment fragment;
    public MessageInputView inputView;
    public View replyInfoLayout;
    public TextView replyNameView;
    public ImageView replyCloseBtn;
    public ChatBlockPolicy<String> spamChecker;
    public ReplyListener replyListener;
    /** The row being replied to, or null when the next send is a new comment. */
    public MessageItem replyTarget;

    /** Tapping the input brings the row being replied to back into view. */
    public final View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (replyTarget != null && replyListener != null) {
                replyListener.onReplyTargetChanged(replyTarget);
            }
        }
    };

    public final View.OnClickListener replyCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearReply();
        }
    };

    public MessageInputController(MessageBoardFragment fragment) {
        this.fragment = fragment;
    }

    public final void setReplyTarget(MessageItem target) {
        replyTarget = target;
        if (replyNameView != null) {
            replyNameView.setText(target.source.getUser().getName());
        }
        if (replyInfoLayout != null) {
            replyInfoLayout.setVisibility(View.VISIBLE);
        }
        if (inputView != null) {
            inputView.focusInput();
        }
        if (replyListener != null) {
            replyListener.onReplyTargetChanged(target);
        }
    }

    public final void clearReply() {
        replyTarget = null;
        if (replyInfoLayout != null) {
            replyInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSend(EditText editText) {
        String text = editText.getText().toString().trim();
        if (spamChecker != null && spamChecker.shouldBlock(text)) {
            return;
        }
        editText.setText("");

        MessageItem target = replyTarget;
        MessageItem comment = null;
        UserView targetUser = null;
        if (target != null) {
            comment = target.parent != null ? target.parent : target;
            targetUser = target.source.getUser();
        }
        clearReply();
        if (replyListener != null) {
            replyListener.onMessageSent(comment, targetUser, text);
        }
    }
}
