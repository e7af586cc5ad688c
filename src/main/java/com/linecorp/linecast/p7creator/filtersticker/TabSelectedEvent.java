/*
 * Carries the selected TabType, VOICELIST or STICKLIST, to the receiver of the event.
 */
package com.linecorp.linecast.p7creator.filtersticker;

public final class TabSelectedEvent {
    public TabType tab;

    public TabSelectedEvent(TabType tab) {
        this.tab = tab;
    }

    public enum TabType {
        VOICELIST, STICKLIST
    }
}
