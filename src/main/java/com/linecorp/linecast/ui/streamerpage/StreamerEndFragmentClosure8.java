/*
 * A lifecycle-aware callback for the message setting request. It copies the returned penalty and
 * room settings into the fragment's chat state fields, then refreshes the chat button.
 */
package com.linecorp.linecast.ui.streamerpage;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleApiCallback;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.AppLog;
import com.linecorp.linecast.messageboard.model.MessageSetting;
import com.linecorp.linecast.messageboard.model.MessageSettingView;
import com.linecorp.linecast.ui.PenaltyUtils;

final class StreamerEndFragmentClosure8 extends LifecycleApiCallback {
    final StreamerEndFragment fragment;

    StreamerEndFragmentClosure8(StreamerEndFragment streamerEndFragment, Fragment fragment) {
        super(fragment);
        this.fragment = streamerEndFragment;
    }

    @Override
    public final void onSuccessWithValidLifecycle(Object obj) {
        ResultContainer resultContainer = (ResultContainer) obj;
        // Runs before the null checks, and also in the failure path, so it happens even when the
        // response is empty and the method returns early.
        StreamerEndFragment.access$5200(this.fragment);
        if (resultContainer == null || resultContainer.getResult() == null) {
            AppLog.error("updateMessageSetting onSuccessWithValidLifecycle resultContainer == null || resultContainer.getResult() == null");
            return;
        }
        MessageSettingView resultMessageSetting = (MessageSettingView) resultContainer.getResult();
        if (resultMessageSetting == null) {
            AppLog.error("updateMessageSetting onSuccessWithValidLifecycle resultMessageSetting == null");
            return;
        }
        boolean restricted;
        this.fragment.userPenalty = resultMessageSetting.getUserPenalty();
        // When there is a penalty, boardId is taken from it and chat counts as banned if the
        // penalty is not activated. When there is none, only the ban flag is reset and boardId
        // keeps its previous value.
        if (this.fragment.userPenalty != null) {
            this.fragment.boardId = PenaltyUtils.getBoardId(this.fragment.userPenalty);
            this.fragment.chatBannedByViolation = !this.fragment.userPenalty.isActivated();
        } else {
            this.fragment.chatBannedByViolation = false;
        }
        MessageSetting roomSetting = resultMessageSetting.getRoomSetting();
        // A null room setting leaves chatLocked and chatRestricted at their previous values.
        // Otherwise chat is locked when isUseChat is false, and restricted when the room is not
        // activated.
        if (roomSetting != null) {
            this.fragment.chatLocked = !roomSetting.isUseChat();
            StreamerEndFragment streamerEndFragment = this.fragment;
            if (roomSetting.isActivated()) {
                restricted = false;
            } else {
                restricted = true;
            }
            streamerEndFragment.chatRestricted = restricted;
        }
        // Runs once all flags are set, including when the room setting is null, but not after the
        // early returns above.
        this.fragment.updateChatButtonState();
    }

    @Override
    protected final void onFailureWithValidLifecycle(Throwable th) {
        StreamerEndFragment.access$5200(this.fragment);
        AppLog.error(th, "Failed to update notification setting: " + th.getMessage());
    }
}
