/*
 * Holds the cursor-paging state that each loader updates after every page it loads.
 */
package com.linecorp.linecast.p7creator.loader;

public abstract class BaseLoader implements Loader {
    protected int pageSize = 50;
    protected String nextCursor = null;

    public final boolean hasNext() {
        return nextCursor != null;
    }

    public void reset() {
        nextCursor = null;
    }
}
