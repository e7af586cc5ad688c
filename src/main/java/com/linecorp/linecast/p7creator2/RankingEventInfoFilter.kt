/*
 * Guava Predicate matching RankingEventTinyInfoView instances; it returns false for null or any
 * other object.
 */
package com.linecorp.linecast.p7creator2

import com.google.common.base.Predicate
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView

object RankingEventInfoFilter : Predicate<Any> {

    override fun apply(input: Any?): Boolean {
        return input is RankingEventTinyInfoView
    }

}
