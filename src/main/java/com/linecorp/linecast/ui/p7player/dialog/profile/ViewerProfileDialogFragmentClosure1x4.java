package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.LabeledRunnable;

/**
 * Report action in the manage menu. It opens the report confirmation dialog.
 */
final class ViewerProfileDialogFragmentClosure1x4 extends LabeledRunnable {
    final ViewerProfileDialogFragmentClosure owner;

    ViewerProfileDialogFragmentClosure1x4(ViewerProfileDialogFragmentClosure closure, String label) {
        super(label);
        this.owner = closure;
    }

    public void run() {
        this.owner.fragment.askReport();
    }
}
