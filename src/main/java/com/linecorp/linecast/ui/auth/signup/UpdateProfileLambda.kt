/*
 * Runs a profile update as a suspend block that takes a CoroutineScope. It raises the view model's
 * loading flag, sends the request on the IO dispatcher, wraps the outcome in a Result and passes
 * it to the callback on the main thread.
 */
package com.linecorp.linecast.ui.auth.signup

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest
import com.linecorp.linecast.apiservice.P7UserService
import com.linecorp.linecast.apiservice.RxAwait

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateProfileLambda(
    private val viewModel: SignupViewModel,
    private val request: UserProfileRequest,
    private val callback: (Result<ResultContainer<*>>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.isLoading.postValue(true)
        // The loading flag is cleared whether the request succeeds or fails
        val result = try {
            // Any Exception thrown here reaches the callback as Result.failure instead of
            // propagating.
            val container = withContext(Dispatchers.IO) {
                RxAwait.awaitRequest<ResultContainer<*>> {
                    P7UserService.requestUpdateProfile(request, it)
                }
            }
            Result.success(container)
        } catch (e: Exception) {
            Result.failure<ResultContainer<*>>(e)
        } finally {
            viewModel.isLoading.postValue(false)
        }
        // The loading flag is already posted false before the callback runs.
        withContext(Dispatchers.Main) { callback(result) }
    }
}
