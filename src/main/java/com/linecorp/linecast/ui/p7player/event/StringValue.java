/*
 * Wraps one string in a public final field.
 */
package com.linecorp.linecast.ui.p7player.event;

public final class StringValue {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }
}
