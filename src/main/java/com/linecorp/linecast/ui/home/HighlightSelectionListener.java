/*
 * Callback for choosing a highlight, given as an int from the HighlightType constants.
 */
package com.linecorp.linecast.ui.home;

public interface HighlightSelectionListener {

    final class HighlightType {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = {FIRST, SECOND};

        protected HighlightType() {
        }
    }

    /**
     * highlightType is expected to be HighlightType.FIRST or SECOND.
     */
    void onHighlightSelected(int highlightType);
}
