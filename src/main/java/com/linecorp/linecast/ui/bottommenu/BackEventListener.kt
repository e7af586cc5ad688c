/*
 * Lets the top bottom-menu fragment handle back itself; returning true consumes the press, so the
 * manager skips its pop.
 */
package com.linecorp.linecast.ui.bottommenu

interface BackEventListener {

    fun onBackEvent(): Boolean

}
