/*
 * Empty interface with no members; implementing it only tags a type.
 */
package com.linecorp.linecast.ui;

public interface Marker {
}
