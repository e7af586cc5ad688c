/*
 * Picks the next stream request step from a result. A BaseResponse failure with code 400 triggers
 * a view-model retry, whose outcome goes to RetryOnBadRequestFallback. Success or any other
 * failure proceeds with the stream request.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.util.FragmentUtils

internal class RetryOnBadRequestCallback(
    private val activity: BroadCastingMainActivity2,
    private val s: String
) : (Result<Any?>) -> Unit {

    override fun invoke(value: Result<Any?>) {
        // Nothing happens once the activity lifecycle is invalid.
        if (!FragmentUtils.isValidLifecycle(activity)) {
            return
        }
        val task = value

        if (!task.isSuccess) {
            val error = task.exceptionOrNull()
            if (error is BaseResponse && error.code == 400) {
                activity.viewModel.retryRequest(
                    activity.getStreamIdString(),
                    s,
                    RetryOnBadRequestFallback(activity, s)
                )
            } else {
                activity.proceedStreamRequest(s)
            }
        } else {
            activity.proceedStreamRequest(s)
        }
    }
}
