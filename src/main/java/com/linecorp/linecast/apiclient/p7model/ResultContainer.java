/*
 * Mutable generic response wrapper holding a code, a message, and a result that may be null.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import lombok.Data;

@Data
public class ResultContainer<T> {
    protected int code;
    protected String message;
    @Nullable T result;
}
