/*
 * Dialog button labeled with the continue-highlights string. When run, it saves the player
 * fragment's current bookmarks.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

final class ContinueHighlightsAction extends DialogAction {
    final PlayerFragment playerFragment;

    ContinueHighlightsAction(PlayerFragment f) {
        super(R.string.liveglobal_createhighlights_button_continue);
        this.playerFragment = f;
    }

    @Override
    public void run() {
        playerFragment.saveBookmarks();
    }
}
