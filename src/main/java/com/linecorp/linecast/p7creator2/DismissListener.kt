/*
 * When the attached dialog is dismissed, tells the activity to clear its menu dialog.
 */
package com.linecorp.linecast.p7creator2

import android.content.DialogInterface

class DismissListener(private val activity: BroadCastingMainActivity2) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.clearMenuDialog()
    }
}
