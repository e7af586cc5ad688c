/*
 * Paging contract: hasNext reports another page, loadNext requests it.
 */
package com.linecorp.linecast.ui.common.listing;

public interface Loader {

    boolean hasNext();

    void loadNext();
}
