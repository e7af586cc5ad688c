/*
 * Declares an empty final class with no fields or methods.
 */
package com.linecorp.linecast.ui.userpage.preview;

public final class PreviewPlaceholder {
}
