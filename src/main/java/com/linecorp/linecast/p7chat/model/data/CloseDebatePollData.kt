/*
 * Wraps a closed debate poll's info view with a required, non-null send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView

class CloseDebatePollData(val debatePollInfo: DebatePollInfoView, val sentAt: Long)
