/*
 * Guava Predicate that accepts only PledgeInfoView instances; null and every other type return
 * false.
 */
package com.linecorp.linecast.p7creator2

import com.google.common.base.Predicate
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView

object PledgeInfoFilter : Predicate<Any> {
    override fun apply(input: Any?): Boolean {
        return input is PledgeInfoView
    }
}
