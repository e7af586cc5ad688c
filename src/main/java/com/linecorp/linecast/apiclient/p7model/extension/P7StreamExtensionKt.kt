/*
 * Helpers that fill stream UI from P7Stream data.
 */
@file:JvmName("P7StreamExtensionKt")

package com.linecorp.linecast.apiclient.p7model.extension

import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView
import com.linecorp.linecast.apiclient.p7model.StreamView
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import com.linecorp.linecast.ui.common.EllipsisLayoutListener
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.home.PanelFragment
import com.linecorp.linecast.widget.CenteredImageSpan
import com.linecorp.live.R

/**
 * Only StreamView and StreamFollowingView supply the streamer's URL. A null streamer or any other
 * subtype gives an empty string.
 */
val P7Stream.profileImageUrl: String
    get() = when {
        this is StreamView -> this.streamer?.profileImageUrl ?: ""
        this is StreamFollowingView -> this.streamer?.profileImageUrl ?: ""
        else -> ""
    }

/**
 * Only a stream that is on air and whose talkType equals the DEBATE panel tab name shows its
 * debate topic. Every other case shows the title, and the icon is added only in the debate branch.
 */
fun P7Stream.setStreamTopicContent(view: TextView, withIcon: Boolean) {
    if (!this.onAir) {
        view.text = this.title
    } else if (this.talkType == PanelFragment.PanelTab.DEBATE.name) {

        val debateTopic = this.debateTopic
        // A null or empty debate topic falls back to the title.
        val text = when {
            debateTopic.isNullOrEmpty() -> this.title
            else -> debateTopic
        }

        if (withIcon) {
            insertImageIcon(text, view)
        } else {
            view.text = text
        }
    } else {
        view.text = this.title
    }
}

/**
 * Appends a 17dp square debate icon after the text.
 */
fun insertImageIcon(text: String?, view: TextView) {
    val sb = SpannableStringBuilder(text)
    // Draws the drawable into a bitmap of that size, stretched to fill it.
    val d = LineCastApp.getInstance().resources.getDrawable(R.drawable.bg_debate_polling)
    val bitmap = Bitmap.createBitmap(
        UiUtil.dipToPixelsInt(17),
        UiUtil.dipToPixelsInt(17),
        Bitmap.Config.ARGB_8888
    )

    val canvas = android.graphics.Canvas(bitmap)
    d.setBounds(0, 0, bitmap.width, bitmap.height)
    d.draw(canvas)

    // replace "o" as bitmap
    val span = CenteredImageSpan(LineCastApp.getInstance(), bitmap)
    // The span covers only the appended "o", leaving the space before it as plain text. For
    // example, "Hi" becomes "Hi o", and the span covers index 3 to 4.
    val start = sb.length
    sb.append(" o")
    sb.setSpan(span, start + 1, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    view.text = sb
    // A new listener is added on every call, carrying the same span that was set on the text.
    view.addOnLayoutChangeListener(EllipsisLayoutListener(span))
}

/**
 * Builds a StreamView for a user from only a stream id. Most fields are empty strings, zero, false
 * or null, with PUBLIC access and LiveMode.NULL.
 */
fun createStreamView(streamId: String, userView: UserView) = StreamView(
    streamId,
    true,
    "",
    null,
    null,
    "",
    0L,
    0L,
    0L,
    AccessPolicy.PUBLIC,
    null,
    null,
    null,
    null,
    false,
    false,
    false,
    LiveMode.NULL,
    false,
    null,
    null,
    null,
    StreamerTinyView(
        userView.id,
        userView.name,
        userView.profileImageUrl,
        userView.description,
        userView.userLevel,
        userView.followingCount,
        userView.gender,
        userView.displayId,
        userView.equipItem,
        userView.createdTime,
        userView.vipUser,
        0,
        StreamerType.PERSONAL,
        userView.birthday,
        userView.country
    )
)
