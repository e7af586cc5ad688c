/*
 * Keeps state for a gift screen: the loaded item list, an observable coin balance, first-load,
 * initialized and loading flags, and a pager adapter. The two nested loaders are suspend functions
 * of a CoroutineScope. Each one awaits a single request on the IO dispatcher and wraps the
 * response, or any thrown Exception, in a Result. It then passes that Result to its callback on
 * the main dispatcher.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.linecorp.linecast.apiclient.p7model.BillingBalance
import com.linecorp.linecast.apiclient.p7model.GiftListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.apiservice.BillingService
import com.linecorp.linecast.apiservice.ReactionService
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GiftViewModel : ViewModel() {

    var giftList: GiftListView? = null
    /**
     * Holds no value until something assigns one, so observers see nothing before the first
     * balance arrives.
     */
    val balance = MutableLiveData<BillingBalance>()
    var isFirstLoad = true

    /**
     * Must be assigned before it is first read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPagerAdapter: ListingAdapter2
    var isInitialized: Boolean = false
    var isLoading: Boolean = false

    /** Fetches the coin balance on the IO dispatcher and hands the result to [callback] on the main thread. */
    class BalanceLoader(private val callback: (Result<ResultContainer<BillingBalance>>) -> Unit) : suspend (CoroutineScope) -> Unit {
        /**
         * The scope argument is not used: the request runs in the caller's coroutine, and
         * withContext only switches dispatchers.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            val result: Result<ResultContainer<BillingBalance>> = try {
                withContext(Dispatchers.IO) {
                    RxAwait.awaitRequest {
                        BillingService.fetchCoinBalance(it)
                    }
                }.let {
                    Result.success(it)
                }
            } catch (e: Exception) {
                // Any Exception from the request or the await becomes a failure, so no exception
                // escapes invoke and the callback still runs.
                Result.failure(e)
            }
            // Runs after both outcomes, so callers get success and failure alike on the main
            // thread.
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }

    /** Fetches the paid item list on the IO dispatcher and hands the result to [callback] on the main thread. */
    class GiftListLoader(private val callback: (Result<ResultContainer<GiftListView>>) -> Unit) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val result: Result<ResultContainer<GiftListView>> = try {
                withContext(Dispatchers.IO) {
                    RxAwait.awaitRequest {
                        ReactionService.loadPaidItemList(it)
                    }
                }.let {
                    Result.success(it)
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }
}
