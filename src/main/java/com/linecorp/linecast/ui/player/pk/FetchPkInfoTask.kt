package com.linecorp.linecast.ui.player.pk

import com.linecorp.linecast.apiclient.caller.MetaResponse
import com.linecorp.linecast.apiservice.ApiRequestAwaiter
import com.linecorp.linecast.apiservice.PkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/** 서버에서 PK 정보 가져오기 */
internal class FetchPkInfoTask(private val manager: PkGameManager, private val matchId: String, private val broadcastId: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The request runs inside withContext, and the result is read after it returns.
            val result = withContext(Dispatchers.IO) {
                ApiRequestAwaiter.awaitRequestWithArgs(PkService::loadInfo, matchId, broadcastId)
            }.result

            // A null result leaves the current PK info unchanged.
            if (result != null) {
                manager.setMatchedPkInfo(result, false)
            }
        } catch (e: MetaResponse) {
            // A MetaResponse error resets the PK info; any other exception is rethrown.
            manager.resetPkInfo()
        } catch (e: Exception) {
            throw e
        } finally {
            // Runs on success and on failure, so the init job is always cleared, unless a newer
            // init has already replaced this cancelled one.
            if (manager.initJob === scope.coroutineContext[Job]) manager.clearInitJob()
        }
    }
}
