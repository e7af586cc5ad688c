/*
 * Singleton Runnable that performs no work when run, serving as a placeholder callback.
 */
package com.linecorp.linecast.p7creator2

object IdleRunnableC : Runnable {
    override fun run() {
        // NOP
    }
}
