package com.linecorp.linecast;

/**
 * Styleable arrays under the names the views use; each is the app R array of the same name.
 */
public final class StyleableAttrs {
    public static final int[] MultiGuestSlotView = com.linecorp.live.R.styleable.MultiGuestSlotView;

    private StyleableAttrs() {
    }
}
