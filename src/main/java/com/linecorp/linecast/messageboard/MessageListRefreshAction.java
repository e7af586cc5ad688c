/*
 * Dialog button labelled with R.string.liveglobal_deletedcommentpopup_button_refresh. Choosing it
 * calls reload on the fragment that owns it.
 */
package com.linecorp.linecast.messageboard;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

final class MessageListRefreshAction extends DialogAction
{
    final MessageListFragment owner;

    MessageListRefreshAction(final MessageListFragment fragment) {
        super(R.string.liveglobal_deletedcommentpopup_button_refresh);
        this.owner = fragment;
    }
    
    @Override
    public final void run() {
        this.owner.reload();
    }
}
