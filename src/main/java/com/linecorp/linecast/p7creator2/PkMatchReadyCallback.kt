/*
 * Handles the PK match-ready result. It is ignored once the activity is not alive, a failure makes
 * the PK manager finish on-air, and a success does nothing.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.util.FragmentUtils
import kotlin.Result

class PkMatchReadyCallback(val listener: PlayerEventListener) : (Result<Any>) -> Unit {

    override fun invoke(result: Result<Any>) {
        if (!FragmentUtils.isAlive(listener.activity)) {
            return
        }

        if (result.isFailure) {
            listener.activity.pkGameManager.finishOnAir()
        }
    }
}
