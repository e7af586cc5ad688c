package com.linecorp.linecast.ui;

/**
 * A screen that closes its soft keyboard when its host activity pauses (SingleFragmentActivity
 * calls it from onPause).
 */
public interface KeyboardHideable {
    void hideKeyboard();
}
