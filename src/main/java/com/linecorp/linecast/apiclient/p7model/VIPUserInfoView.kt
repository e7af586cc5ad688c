/*
 * Carries a user's VIP subscription data as a Java-serializable data class, where the nullable
 * fields may be absent.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.VipStatus
import java.io.Serializable

/**
 * Java callers read purchaseOn through isPurchaseOn, and the non-null Int and Boolean fields need
 * values.
 */
data class VIPUserInfoView (
    val coinBalance: BillingBalance?,
    val originalPrice: PriceInfo?,
    val renewalPrice: PriceInfo?,
    val status: VipStatus?,
    val timeInfo: ServerTime?,
    val userView: UserTinyView?,
    val protectedPeriod: Int,
    @get:JvmName("isPurchaseOn")
    val purchaseOn: Boolean,
    val subscriptionProductViews: List<SubscriptionProductView>?,
    val flyingMessagePerPackage: Int,
    val firstSubscribe: Boolean?
) : Serializable {
    companion object {
        /**
         * Deserialization fails unless this stays equal to the value used when the object was
         * written.
         */
        private const val serialVersionUID = 5639360906701576699L
    }
}
