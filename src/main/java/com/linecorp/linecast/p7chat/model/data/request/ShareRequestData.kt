/*
 * Serializable request body for a share action, carrying an optional list of social targets.
 */
package com.linecorp.linecast.p7chat.model.data.request

import com.linecorp.linecast.p7chat.model.Social

import java.io.Serializable

class ShareRequestData(val social: List<Social>?) : Serializable {

    companion object {

        private const val serialVersionUID = -9071413706526562779L
    }
}
