/*
 * Focuses the owner's view, then shows the soft keyboard for it using the player fragment's
 * context. Focus comes first so the keyboard targets that view.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.util.KeyboardUtils;

final class ShowKeyboardRunnable implements Runnable {
    final FocusOwner owner;

    ShowKeyboardRunnable(FocusOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.view.requestFocus();
        KeyboardUtils.showKeyboard(owner.playerFragment.getContext(), owner.view);
    }
}
