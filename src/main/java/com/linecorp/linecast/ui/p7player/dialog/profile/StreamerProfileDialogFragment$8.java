/*
 * DialogAction whose run body is empty, so choosing it triggers no listener call, event or dismiss
 * from this class.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.DialogAction;

final class StreamerProfileDialogFragment$8 extends DialogAction {
    final StreamerProfileDialogFragment this$0;

    StreamerProfileDialogFragment$8(StreamerProfileDialogFragment fragment, String text) {
        super(text);
        this.this$0 = fragment;
    }

    @Override
    public final void run() {
    }
}
