/*
 * Behaves like FailureToastLambda: a failed Result shows a toast chosen by ErrorMapper, and a
 * successful one is ignored.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil

internal object FailureToastLambda2 : (Result<Any?>) -> Unit {
    override fun invoke(it: Result<Any?>) {
        val error: Throwable? = it.exceptionOrNull()
        if (it.isFailure) {
            UiUtil.showToastResource(ErrorMapper.messageForError(error))
        }
    }
}
