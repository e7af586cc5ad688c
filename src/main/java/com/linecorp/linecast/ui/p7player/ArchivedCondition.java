/*
 * Tooltip visibility condition that holds only while the player's current play info reports the
 * ARCHIVED status.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.ui.common.tooltip.condition.Condition;

final class ArchivedCondition implements Condition {
    final PlayerFragment playerFragment;

    ArchivedCondition(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public boolean isVisible() {
        // playInfo is read on every call, so the answer follows the latest loaded info. Null info
        // or a null status gives false.
        PlayInfoView playInfo = playerFragment.playInfo;
        return (playInfo != null)
                && (playInfo.getStatus() != null)
                && (playInfo.getStatus() == StreamStatus.ARCHIVED);
    }
}
