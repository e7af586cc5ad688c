package com.linecorp.linecast.ui.dm.chatlist

import androidx.core.content.ContextCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.linecorp.linecast.LineCastApp
import com.linecorp.live.R

/**
 * tintColor reads the app instance when the object is built, so the application must exist before
 * this is created.
 */
class ActionBarViewState {
    val title = ObservableField<String>("")
    val subtitle = ObservableField<String>("")
    val visible = ObservableBoolean(true)
    val enabled = ObservableBoolean(true)
    // Whether the page shows a header of its own; the conversation page turns it off
    val showHeader = ObservableBoolean(true)
    val normalIcon = ObservableInt(R.drawable.img_live_actionbar_more_02)
    val pressedIcon = ObservableInt(R.drawable.img_live_actionbar_more_02)
    val tintColor = ObservableInt(ContextCompat.getColor(LineCastApp.getInstance(), R.color.white))
    // Profile image url of the chat partner, or ActionBarMode.NONE's name when there is none
    val profileImage = ObservableField<String>("")

    enum class ActionBarMode {
        NONE,
    }
}
