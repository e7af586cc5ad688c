/*
 * Sends one non-null Long package id, serializable with a fixed version id.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ItemPackageIdRequest(val packageId: Long): Serializable {
    companion object {
        private const val serialVersionUID = 7013934114061592363L
    }
}
