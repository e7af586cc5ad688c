/*
 * Singleton Runnable with an empty run, usable wherever a Runnable is required.
 */
package com.linecorp.linecast.p7creator2

object IdleRunnableB : Runnable {
    override fun run() {
        // NOP
    }
}
