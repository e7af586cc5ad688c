/*
 * Debate poll submission holding the user, the poll ID, a nullable selected index and a send time.
 */
package com.linecorp.linecast.p7chat.model.data

class SubmitDebatePollData(override val user: User, val debatePanelInfo: DebatePanelInfo, val sentAt: Long) : UserGetter {
    class DebatePanelInfo(val pollId: Long, val selectedIndex: Int?)
}
