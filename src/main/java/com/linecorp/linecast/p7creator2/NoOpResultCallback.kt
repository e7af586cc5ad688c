package com.linecorp.linecast.p7creator2

/**
 * Result sink for callers that need a callback but ignore the outcome.
 */
internal object NoOpResultCallback : (Result<Any?>) -> Unit {
    override fun invoke(value: Result<Any?>) {
        // the result is ignored
    }
}
