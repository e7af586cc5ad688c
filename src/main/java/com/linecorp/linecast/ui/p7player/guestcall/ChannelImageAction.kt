/*
 * Rx callback that passes the emitted bitmap to the controller's live service under the channelKey
 * read when the callback runs.
 */
package com.linecorp.linecast.ui.p7player.guestcall

import android.graphics.Bitmap
import rx.functions.Action1

/**
 * 라이브 서비스가 있으면 받은 비트맵을 채널 이미지로 설정한다.
 */
internal class ChannelImageAction(val controller: CollaboViewController) : Action1<Any?> {
    override fun call(any: Any?) {
        val bitmap = any as Bitmap
        (controller)
                .liveService()
                ?.setChannelImage(controller.channelKey, bitmap)
    }
}
