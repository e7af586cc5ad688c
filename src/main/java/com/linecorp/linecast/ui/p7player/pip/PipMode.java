package com.linecorp.linecast.ui.p7player.pip;

/**
 * Which picture-in-picture manager PipManagerHolder.switchManager hands out: the default one, the
 * multi-radio one, or whichever is active now (KEEP).
 */
public enum PipMode {
    DEFAULT,
    MULTI_RADIO,
    KEEP
}
