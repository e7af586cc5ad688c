/*
 * Click handlers for a chat room screen, each given the clicked View, covering room management and
 * sending text, image or gift messages.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface ChatRoomClickListener {
  fun onClickDeleteChatRoom(v: View)
  fun onClickAccept(v: View)
  fun onClickUnblock(v: View)
  fun onClickEditText(v: View)
  fun onClickSendImageButton(v: View)
  fun onClickSendTextButton(v: View)
  fun onClickSendGiftButton(v: View)
  fun onClickManage(v: View)
}
