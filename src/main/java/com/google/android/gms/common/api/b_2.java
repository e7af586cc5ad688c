/*
 * Exception that keeps the Status it was built from in a, with a message made from that status's
 * code and text.
 */
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public final class b_2 extends Exception {
    protected final Status a;

    public b_2(@NonNull Status status) {
        // Message is "<statusCode>: <statusMessage>", with an empty message when none is set
        super(new StringBuilder(String.valueOf(status.g != null ? status.g : "").length() + 13)
                .append(status.f).append(": ").append(status.g != null ? status.g : "").toString());
        this.a = status;
    }
}
