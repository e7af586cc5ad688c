/*
 * Reports one send's outcome: the returned message, its adapter item and any error; the
 * two-argument constructor leaves error null.
 */
package com.linecorp.linecast.ui.dm.chatlist

import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.ui.common.message.AdapterItem

class UploadResult(
        val message: DirectMessageView?,
        val sendable: AdapterItem?,
        val error: Throwable?
) {

    constructor(message: DirectMessageView?, sendable: AdapterItem?) : this(message, sendable, null)

}
