/*
 * Tooltip condition that is true only for a live stream whose loading view is not visible and
 * whose play info has no channel-with-following value. Missing play info or a missing loading view
 * gives false.
 */
package com.linecorp.linecast.ui.p7player;

import android.view.View;

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.ui.common.tooltip.condition.Condition;

final class ViewerOnAirCondition implements Condition {
    final PlayerFragment playerFragment;

    ViewerOnAirCondition(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public boolean isVisible() {
        return (playerFragment.playInfo != null)
                && (playerFragment.loadingView != null) && (playerFragment.loadingView.getVisibility() != View.VISIBLE)
                && (playerFragment.playInfo.getChannelWithFollowing() == null) && (playerFragment.playInfo.getStatus() == StreamStatus.ON_AIR);
    }
}
