/*
 * Per-item record with an id, a timestamp starting at zero and files keyed by Int, plus a limit
 * shared by all instances.
 */
package com.linecorp.linecast.gift.cache

import java.io.File

class GiftCache(@JvmField var itemId: String) {

    @JvmField
    var timestamp: Long = 0

    @JvmField
    val files = HashMap<Int, File>()

    companion object {
        @JvmStatic
        var limit = 3
            // Readable from anywhere, but only this class can reassign it.
            private set
    }
}
