/*
 * Final class with no fields or methods, so an instance carries meaning only through its type.
 */
package com.linecorp.linecast.ui.setting.model;

public final class DeleteMarker {
}
