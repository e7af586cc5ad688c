/*
 * A Single subscriber that ignores both the success value and any error.
 */
package com.linecorp.linecast.p7creator2

import rx.SingleSubscriber

class EmptySubscriber<T> internal constructor() : SingleSubscriber<T>() {
    override fun onSuccess(o: T) {
    }

    override fun onError(e: Throwable?) {
    }
}
