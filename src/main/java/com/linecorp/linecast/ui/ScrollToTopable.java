package com.linecorp.linecast.ui;

/**
 * A screen whose content can be scrolled back to its start, for instance when its tab is tapped
 * again.
 */
public interface ScrollToTopable {
    void scrollToTop();
}
