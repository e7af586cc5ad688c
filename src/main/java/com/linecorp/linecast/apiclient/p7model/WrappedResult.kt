/*
 * Pairs a status with optional data, throwable and message; each companion factory fills only the
 * fields that fit its status.
 */
package com.linecorp.linecast.apiclient.p7model

class WrappedResult<T>(
    val status: Status,
    val data: T?,
    val t: Throwable?,
    val msg: String?
) {
    companion object {
        fun <T> success(data: T) = WrappedResult(Status.SUCCESS, data, null, null)

        /**
         * The message is taken from the throwable, so it can be null.
         */
        fun <T> fail(t: Throwable) = WrappedResult<T>(Status.ERROR, null, t,  t.message)
        fun <T> loading() = WrappedResult<T>(Status.LOADING, null, null, null)
    }
}
