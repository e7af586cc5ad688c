package com.linecorp.linecast.ui.setting.profile;

/**
 * Run after the bad-word dialog is dismissed; it puts the field back to the value held before
 * editing.
 */
final class ProfileTextEditFragment$1$1 implements Runnable {
    final ProfileTextEditFragment$1 outer;

    ProfileTextEditFragment$1$1(ProfileTextEditFragment$1 callback) {
        super();
        this.outer = callback;
    }

    @Override
    public final void run() {
        this.outer.fragment.setupInputForm(this.outer.fragment.value);
    }
}
