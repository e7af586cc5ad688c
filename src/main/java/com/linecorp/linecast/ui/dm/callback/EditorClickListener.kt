/*
 * Click handlers for an editor's back, send and save buttons, each given the clicked View.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface EditorClickListener {
  fun onClickBack(view: View)
  fun onClickSend(view: View)
  fun onClickSave(view: View)
}
