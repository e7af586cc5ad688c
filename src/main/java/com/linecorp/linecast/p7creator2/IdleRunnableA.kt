/*
 * Singleton Runnable whose run does nothing, for places that require a Runnable.
 */
package com.linecorp.linecast.p7creator2

object IdleRunnableA : Runnable {
    override fun run() {
        // NOP
    }
}
