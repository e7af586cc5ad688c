/*
 * Result callback: a failure shows a toast with the message resource ErrorMapper picks for its
 * exception, and a success does nothing.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil

internal object FailureToastLambda : (Result<Any?>) -> Unit {
    override fun invoke(it: Result<Any?>) {
        val error: Throwable? = it.exceptionOrNull()
        if (it.isFailure) {
            UiUtil.showToastResource(ErrorMapper.messageForError(error))
        }
    }
}
