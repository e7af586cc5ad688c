/*
 * Applies a user's chat penalty to the board. An inactive penalty opens the violation popup; an
 * activated one puts the input in BANNED mode with the penalty message and clears any reply. With
 * no penalty it does nothing.
 */
package com.linecorp.linecast.messageboard;

import com.linecorp.linecast.messageboard.view.MessageInputView;
import com.linecorp.linecast.ui.PenaltyMessages;

/**
 * Reads the fragment's package-visible userPenalty, presenter, messageInputView and
 * inputController directly, so those fields must stay non-private.
 */
final class PenaltyApplyAction implements Runnable {
    final MessageBoardFragment fragment;

    PenaltyApplyAction(MessageBoardFragment messageboardfragment) {
        fragment = messageboardfragment;
    }

    @Override
    public final void run() {
        if (fragment.userPenalty != null) {
            if (!fragment.userPenalty.isActivated()) {
                fragment.presenter.showViolationPopup();
            } else {
                fragment.messageInputView.setBannedReason(PenaltyMessages.getPenaltyMessage(fragment.userPenalty));
                fragment.messageInputView.setMode(MessageInputView.InputMode.BANNED);
                fragment.presenter.chatEnabled = true;
                fragment.inputController.clearReply();
            }
        }
    }
}
