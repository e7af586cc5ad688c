/*
 * Ignores the result's content. While the activity lifecycle is still valid, it retries the stream
 * request with the stored string.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.util.FragmentUtils

internal class RetryAfterErrorCallback(
    private val activity: BroadCastingMainActivity2,
    private val s: String
) : (Result<Any?>) -> Unit {

    override fun invoke(value: Result<Any?>) {
        if (!FragmentUtils.isValidLifecycle(activity)) {
            return
        }
        activity.retryStreamRequest(s)
    }
}
