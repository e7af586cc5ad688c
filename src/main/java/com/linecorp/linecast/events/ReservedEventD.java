/*
 * Posted after the viewing history has been deleted, so that screens listing it reload.
 */
package com.linecorp.linecast.events;

public final class ReservedEventD {
}
