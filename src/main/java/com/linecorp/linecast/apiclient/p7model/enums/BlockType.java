/*
 * Two block kinds, USER_BLOCK and STREAM_ADMIN_BLOCK, with no fields or behavior.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum BlockType {
    USER_BLOCK,
    STREAM_ADMIN_BLOCK,
}
