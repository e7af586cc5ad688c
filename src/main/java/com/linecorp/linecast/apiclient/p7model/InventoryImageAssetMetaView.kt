/*
 * Serializable wrapper that holds one optional Overview value and nothing else.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class InventoryImageAssetMetaView(
        val overview: Overview?
) : Serializable
