package com.linecorp.linecast.ui;

import androidx.annotation.AnimRes;

/** A screen with its own window animations for opening and closing. */
public interface TransitionAnimations {

    @AnimRes
    int enter();

    @AnimRes
    int exit();
}
