/*
 * Two-value enum for an access setting: PUBLIC or PRIVATE.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class AccessPolicy {
    PUBLIC,
    PRIVATE
}
