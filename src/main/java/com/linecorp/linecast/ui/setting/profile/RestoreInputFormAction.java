/*
 * A Runnable that refills the edit form with the fragment's starting value after
 * ProfileTextUpdateCallback's bad-word dialog.
 */
package com.linecorp.linecast.ui.setting.profile;

final class RestoreInputFormAction implements Runnable {
    final ProfileTextUpdateCallback outer;

    RestoreInputFormAction(ProfileTextUpdateCallback callback) {
        super();
        this.outer = callback;
    }

    @Override
    public final void run() {
        this.outer.fragment.setupInputForm(this.outer.fragment.value);
    }
}
