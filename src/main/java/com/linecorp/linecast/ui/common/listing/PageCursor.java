/*
 * Paging state: cursor starts at 0, lastIndex at -1, offset at the page size.
 */
package com.linecorp.linecast.ui.common.listing;

import androidx.annotation.IntRange;

public final class PageCursor {
    int lastIndex = -1;

    int cursor;
    public int offset;

    public PageCursor(@IntRange(from = 0) int pageSize) {
        this.offset = pageSize;
        this.cursor = 0;
    }
}
