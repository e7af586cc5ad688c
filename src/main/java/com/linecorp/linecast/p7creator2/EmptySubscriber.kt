package com.linecorp.linecast.p7creator2

import rx.g

/**
 * Subscriber whose two overridden callbacks do nothing, so values and errors given to them are
 * dropped.
 */
class EmptySubscriber internal constructor() : g() {
    override fun b(o: Any?) {
    }

    override fun b(e: Throwable?) {
    }
}
