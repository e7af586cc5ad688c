/*
 * Enum with two block kinds: USER_BLOCK and STREAM_ADMIN_BLOCK.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class BlockType {
    USER_BLOCK,
    STREAM_ADMIN_BLOCK
}
