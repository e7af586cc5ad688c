package com.linecorp.linecast.p7creator2

import rx.SingleSubscriber

/**
 * Subscriber whose two overridden callbacks do nothing, so values and errors given to them are
 * dropped.
 */
class EmptySubscriber internal constructor() : SingleSubscriber<Any?>() {
    override fun onSuccess(o: Any?) {
    }

    override fun onError(e: Throwable?) {
    }
}
