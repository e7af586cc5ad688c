/*
 * Holds only FLYING_MESSAGE_FORMAT_1, so values() always has length one.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum FlyingMessageFormatType {
    FLYING_MESSAGE_FORMAT_1
}
