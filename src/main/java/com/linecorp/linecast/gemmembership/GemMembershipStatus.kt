/*
 * Holds the current user's gem membership figures, loads them from P7UserService and tells
 * listeners on the UI thread after each successful response. refresh sends at most one request at
 * a time, guarded by the loading and loaded flags under a lock. It also forces a reload once
 * expireTime falls behind the server time. The inner subscriber copies the response into the
 * fields and clears loading; on errors it also clears loaded, so the next getter call retries.
 * Getters return the current value at once, which may still be the default while a request is in
 * flight.
 */
package com.linecorp.linecast.gemmembership

import android.content.Context
import android.view.View
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.caller.QueryResponse
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserGemMembershipStatusView
import com.linecorp.linecast.apiservice.P7UserService
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.util.ViewLayoutUtils
import org.jetbrains.anko.runOnUiThread
import java.text.SimpleDateFormat
import java.util.Locale

class GemMembershipStatus(@JvmField val context: Context) {
    internal val listeners: MutableList<GemMembershipListener> = ArrayList()
    @JvmField var loaded = false
    @JvmField var loading = false

    /**
     * Starts at 0, so the first refresh always treats the data as expired.
     */
    @JvmField var expireTime: Long = 0L
    @JvmField var gemCount: Int = 0
    @JvmField var maxCoin: Int = 0
    @JvmField var minCoin: Int = 0
    @JvmField var usedCoinAmount: Int = 0
    /**
     * Parsed by formatMonthName until a response supplies a month, and kept when the response's
     * yearMonth is null.
     */
    @JvmField var yearMonth: String = "1900-01" // yyyy-MM
    @JvmField var bonusGemCount: Int = 0
    @JvmField var usedGemCount: Int = 0
    @JvmField var totalGemCount: Int = 0
    @JvmField var member = false
    @JvmField var notified = false

    class GemMembershipSubscriber(context: Context, private val status: GemMembershipStatus) : BaseContextSubscriber<ResultContainer<UserGemMembershipStatusView>>(context) {
        private fun clearLoading() {
            status.loading = false
        }

        /**
         * Leaving loaded false makes the next getter or refresh send a new request.
         */
        override fun handleUnhandledError(t: Throwable) {
            clearLoading()
            status.loaded = false
        }

        override fun onForbidden(response: HeaderResponse): Boolean {
            clearLoading()
            status.loaded = false
            return super.onForbidden(response)
        }

        override fun onUnauthorized(response: QueryResponse): Boolean {
            clearLoading()
            status.loaded = false
            return super.onUnauthorized(response)
        }

        override fun onSuccess(response: ResultContainer<UserGemMembershipStatusView>?) {
            @Suppress("UNCHECKED_CAST")
            val data = (response as ResultContainer<UserGemMembershipStatusView?>?)?.result
            // A null result leaves every field and loaded unchanged, but listeners are still
            // notified.
            if (data != null) {
                status.expireTime = data.expireTime
                status.gemCount = data.gemCount
                status.maxCoin = data.maxCoin
                status.minCoin = data.minCoin
                status.usedCoinAmount = data.usedCoinAmount
                status.yearMonth = data.yearMonth ?: status.yearMonth
                status.loaded = true
            }

            clearLoading()

            // When the subscriber's context is null, listeners are not notified.
            val c = context ?: return

            c.runOnUiThread {
                for (l in status.listeners) {
                    l.onChanged()
                }
            }
        }
    }

    /**
     * Creating the object starts a request at once.
     */
    init {
        refresh()
    }

    fun getGemCount(): Int {
        if (!loaded) {
            // refresh is asynchronous, so this call still returns the old or default value.
            refresh()
        }
        return gemCount
    }

    fun getMaxCoin(): Int {
        if (!loaded) {
            refresh()
        }
        return maxCoin
    }

    fun getMinCoin(): Int {
        if (!loaded) {
            refresh()
        }
        return minCoin
    }

    fun getUsedCoinAmount(): Int {
        if (!loaded) {
            refresh()
        }
        return usedCoinAmount
    }

    private fun getYearMonth(): String {
        if (!loaded) {
            refresh()
        }
        return yearMonth
    }

    fun refresh() {
        synchronized(this) {
            // Example: expireTime is 0 and the server time is ahead of it. The value becomes
            // Long.MAX_VALUE and loaded becomes false, which forces a request. Long.MAX_VALUE
            // keeps this check from firing again until a response stores the real expiry.
            if (expireTime < GlobalConfigManager.getInstance().serverTime2) {
                expireTime = Long.MAX_VALUE
                loaded = false
            }

            // Skips the call while a request is in flight or the data is still valid, so duplicate
            // requests are never sent.
            if (loading || loaded) {
                return
            }
            loading = true

            val userId = LineCastApp.getSession().userId
            P7UserService.getUserGemMembershipStatus2(userId, GemMembershipSubscriber(context, this))
        }
    }

    fun addListener(l: GemMembershipListener) {
        listeners.add(l)
        // A new listener gets an immediate onChanged so it can read the current values, even if
        // they are not loaded yet.
        context.runOnUiThread { l.onChanged() }
    }

    fun removeListener(l: GemMembershipListener) {
        listeners.remove(l)
    }

    interface GemMembershipListener {
        fun onChanged()
    }

    fun formatMonthName(anyView: View): String {
        // Parses the stored yyyy-MM value. RTL views show the month name in the default locale,
        // and other views show it in English.
        val monthDate = SimpleDateFormat("yyyy-MM").parse(getYearMonth())
        if (ViewLayoutUtils.isViewRtl(anyView)) {
            return SimpleDateFormat("MMMM").format(monthDate)
        } else {
            return SimpleDateFormat("MMMM", Locale.ENGLISH).format(monthDate)
        }
    }
}
