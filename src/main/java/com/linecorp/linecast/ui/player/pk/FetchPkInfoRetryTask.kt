/*
 * Suspend task that reloads PK info on the IO dispatcher and passes a non-null result to
 * PkGameManager. A MetaResponse error resets the PK info instead, and the manager's recover job is
 * cleared afterwards in every case.
 */
package com.linecorp.linecast.ui.player.pk

import com.linecorp.linecast.apiclient.caller.MetaResponse
import com.linecorp.linecast.apiservice.ApiRequestAwaiter
import com.linecorp.linecast.apiservice.PkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 서버에서 PK 정보 다시 가져오기 */
internal class FetchPkInfoRetryTask(private val manager: PkGameManager, private val matchId: String?, private val broadcastId: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val result = withContext(Dispatchers.IO) {
                ApiRequestAwaiter.awaitRequestWithArgs(PkService::loadInfo, matchId, broadcastId)
            }.result

            // A null result leaves the manager's current PK info untouched.
            if (result != null) {
                manager.setMatchedPkInfo(result, false)
            }
        } catch (e: MetaResponse) {
            manager.resetPkInfo()
        } catch (e: Exception) {
            throw e
        } finally {
            // Runs after success, after a reset, and when an exception is rethrown.
            manager.clearRecoverJob()
        }
    }
}
