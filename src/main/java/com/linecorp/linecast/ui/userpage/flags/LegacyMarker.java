/*
 * Declares no fields or methods; carries meaning only through its type.
 */
package com.linecorp.linecast.ui.userpage.flags;

public final class LegacyMarker {
}
