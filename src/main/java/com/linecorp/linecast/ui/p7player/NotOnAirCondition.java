/*
 * Tooltip condition for any loaded stream whose status is not ON_AIR, shown only once the loading
 * view is hidden. Missing play info or a missing loading view gives false.
 */
package com.linecorp.linecast.ui.p7player;

import android.view.View;

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.ui.common.tooltip.condition.Condition;

final class NotOnAirCondition implements Condition {
    final PlayerFragment playerFragment;

    NotOnAirCondition(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public boolean isVisible() {
        return (playerFragment.playInfo != null)
                && (playerFragment.loadingView != null) && (playerFragment.loadingView.getVisibility() != View.VISIBLE)
                && (playerFragment.playInfo.getStatus() != StreamStatus.ON_AIR);
    }
}
