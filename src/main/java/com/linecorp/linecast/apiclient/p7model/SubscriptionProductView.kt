package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

/**
 * A subscription product information.
 */
data class SubscriptionProductView(
        val productId: String?,
        /**
         * Free trial period in days.
         */
        val freeTrialDay: Int,
        /**
         * Subscription period.
         */
        val periodType: String?,
        /**
         * A price.
         */
        val pricePerPeriod: Double,
        /**
         * Currency code.
         */
        val currency: String?
) : Serializable {

    /**
     * freeTrialDay and pricePerPeriod are primitives, so missing values become zero rather than
     * null.
     */
    companion object {

        /**
         * Fixed serial version kept stable for stored serialized copies.
         */
        private const val serialVersionUID = 5639360906701576699L
    }
}
