/*
 * Receives PK info updates and the signal that the PK match has ended.
 */
package com.linecorp.linecast.ui.p7player.pip.pkinfo

import com.linecorp.linecast.apiclient.p7model.PKInfoView

interface PKInfoListener {
    fun stop()
    fun updatePkInfo(pkInfo: PKInfoView)
}
