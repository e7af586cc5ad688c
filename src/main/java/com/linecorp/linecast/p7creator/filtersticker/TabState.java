/*
 * Holds which of two tabs is current in a public, mutable field.
 */
package com.linecorp.linecast.p7creator.filtersticker;

public final class TabState {

    public enum Tab {
        VOICELIST,
        STICKLIST
    }

    public Tab tab;
    public TabState(Tab tab) {
        this.tab = tab;
    }
}
