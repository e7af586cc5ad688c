/*
 * A dialog button action that asks PkService to close the match with the given id. The request is
 * observed against the activity's lifecycle. On success it runs onSuccess; on error it runs its
 * optional onFailure and shows a toast with the message ErrorMapper picks for the error.
 */
package com.linecorp.linecast.p7creator.pk

import androidx.fragment.app.FragmentActivity
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil

class PkMatchCancelAction(private val matchId: String, private val onSuccess: Runnable, private val activity: FragmentActivity, label: String) : LabeledRunnable(label) {
    private val onFailure: Runnable? = null

    override fun run() {
        PkService.closeMatch2(PKMatchIdRequest(matchId),
            object : LifecycleObservedApiSubscriber<Any>(activity) {
            override fun handleUnhandledError(e: Throwable) {
                onFailure?.run()
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
            }

            override fun onResult(@Suppress("UNUSED_PARAMETER") result: Any) {
                onSuccess.run()
            }
        })
    }

}
