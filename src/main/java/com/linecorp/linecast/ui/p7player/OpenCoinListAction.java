/*
 * Dialog button with caller-supplied text. When run, it opens the coin list screen from the player
 * fragment's activity.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.DialogAction;

final class OpenCoinListAction extends DialogAction {
    final PlayerFragment playerFragment;

    OpenCoinListAction(PlayerFragment playerFragment, String text) {
        super(text);
        this.playerFragment = playerFragment;
    }

    @Override
    public void run() {
        AppNavigator.openCoinList(playerFragment.getActivity());
    }
}
