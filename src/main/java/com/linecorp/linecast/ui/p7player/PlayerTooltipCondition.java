/*
 * Tooltips stay visible unless the shared preference key.TooltipPrefix.ALL is true, and a missing
 * key counts as false.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.ui.common.tooltip.condition.Condition;
import com.linecorp.linecast.util.AppPrefs;

final class PlayerTooltipCondition implements Condition {
    final PlayerFragment fragment;

    PlayerTooltipCondition(PlayerFragment playerfragment) {
        fragment = playerfragment;
    }

    @Override
    public final boolean isVisible() {
        fragment.getContext();
        return !AppPrefs.getPreferences().getBoolean("key.TooltipPrefix.ALL", false);
    }
}
