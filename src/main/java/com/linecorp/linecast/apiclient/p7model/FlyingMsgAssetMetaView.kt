/*
 * Serializable wrapper around the nullable Overview of a flying message asset.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class FlyingMsgAssetMetaView(
        val overview: Overview?) : Serializable {

    companion object {
        private const val serialVersionUID = 7729795230692285031L
    }
}
