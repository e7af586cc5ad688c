/*
 * Runs after the view-model retry. Whatever its outcome, it retries the stream request with the
 * same string while the activity lifecycle is valid.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.util.FragmentUtils

internal class RetryOnBadRequestFallback(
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
