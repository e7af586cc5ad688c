/*
 * Single-constant enum; CHAT_MESSAGE_FORMAT_1 is its only possible non-null value.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum ChatFormatType {
    CHAT_MESSAGE_FORMAT_1
}
