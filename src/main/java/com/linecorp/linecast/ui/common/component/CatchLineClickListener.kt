/*
 * Callback receiving the catchline item whose toast message was tapped.
 */
package com.linecorp.linecast.ui.common.component

import com.linecorp.linecast.apiclient.p7model.CatchlineView

interface CatchLineClickListener {
    fun onClickCatchLine(catchlineView: CatchlineView)
}
