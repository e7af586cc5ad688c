/*
 * Final class with no members, so it holds no state or behavior.
 */
package com.linecorp.linecast.p7creator.filtersticker;

public final class FilterPlaceholder {
}
