/*
 * Tooltip condition that is visible exactly when the player's ended view is not showing. It
 * inverts isEndedVisible on every call.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.ui.common.tooltip.condition.Condition;

final class NotEndedCondition implements Condition {
    final PlayerFragment playerFragment;

    NotEndedCondition(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public boolean isVisible() {
        return !playerFragment.isEndedVisible();
    }
}
