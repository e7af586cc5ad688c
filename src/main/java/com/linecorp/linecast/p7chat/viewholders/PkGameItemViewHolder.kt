/*
 * Binds a chat row announcing that a user applied a PK game item, building one styled message from
 * the applier's name, an item-specific description and an inline item icon. bind picks the text
 * and icon by item id, colors the text after the name, adds the icon in appended padding, then
 * applies the user's chat background, name color and badges. The whole row's background forwards
 * clicks to the listener with the bound payload.
 */
package com.linecorp.linecast.p7chat.viewholders

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.R as LinecastR
import com.linecorp.linecast.item.model.ChatViewModel
import com.linecorp.linecast.p7chat.ChatBadgeFactory
import com.linecorp.linecast.p7chat.MessageClickListener
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData
import com.linecorp.linecast.p7chat.model.extension.chatViewModel
import com.linecorp.linecast.ui.player.pk.PkItem
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.widget.CenteredImageSpan
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

class PkGameItemViewHolder(
        override val containerView: View

) : RecyclerView.ViewHolder(containerView), PayloadBinder, LayoutContainer {
    companion object { @JvmStatic fun create(view: View) = PkGameItemViewHolder(view) }

    /**
     * Looked up with findViewById on every access rather than cached, so each use repeats the
     * lookup.
     */
    private val message: TextView
        get() = containerView.findViewById(LinecastR.id.message)

    private val background: ImageView
        get() = containerView.findViewById(LinecastR.id.background)

    override fun bind(payload: Payload<*>, listener: MessageClickListener) {
        val ranking = payload.ranking
        // A safe cast: data of any other type gives null, which leads to an empty name and the
        // generic item text and icon.
        val data = payload.data as? ApplyPKGameItemData
        val applier = data?.user?.displayName ?: ""
        val nameWrap = ViewLayoutUtils.wrapLtr(applier)

        // A null or unmatched id falls through to the else branch, the generic battle item text
        // and icon.
        val pkItem = PkItem.fromId(data?.applyPKGameItem?.pkGameItemId)
        // Each branch puts the wrapped name, then two spaces, before the localized description,
        // and the later span offsets depend on that two-space gap.
        val (formatted, centeredImageSpan) = when (pkItem) {
            PkItem.DOUBLE_POINT -> {
                String.format(
                        "%s  " + message.context.getString(R.string.liveglobal_chat_desc_got2xpoints),
                        nameWrap
                ) to CenteredImageSpan(message.context, R.drawable.pk_player_img_doublepointitemchat)
            }
            PkItem.COLLECT_POINT -> {
                String.format(
                        "%s  " + message.context.getString(R.string.liveglobal_chat_desc_got500points),
                        nameWrap
                ) to CenteredImageSpan(message.context, R.drawable.pk_player_img_500_pitemchat)
            }
            PkItem.DOWN_SIZE_BOMB -> {
                String.format(
                        "%s  " + message.context.getString(R.string.liveglobal_chat_desc_gotshrink),
                        nameWrap
                ) to CenteredImageSpan(message.context, R.drawable.pk_player_img_downsizeitemchat)
            }
            PkItem.BLUR_BOMB -> {
                String.format(
                        "%s  " + message.context.getString(R.string.liveglobal_chat_desc_gotblur),
                        nameWrap
                ) to CenteredImageSpan(message.context, R.drawable.pk_player_img_bluritemchat)
            }
            else -> {
                String.format(
                        "%s  " + message.context.getString(R.string.liveglobal_chat_desc_gotgenericbattleitem),
                        nameWrap
                ) to CenteredImageSpan(message.context, R.drawable.pk_player_img_pkitemchat)
            }
        }

        // color the text after the name and append the item icon
        val decoratedMessage = SpannableStringBuilder(formatted)
        // Colors from the second separator space to the end of the description; for example, with
        // a 7-character nameWrap and a 30-character formatted, indices 8 to 30 are colored.
        decoratedMessage.setSpan(ForegroundColorSpan(0xffffea60.toInt()), nameWrap.length + 1, formatted.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        decoratedMessage.append("    ")
        // The icon replaces the 2nd and 3rd of the four appended spaces; with formatted 30 long,
        // it spans 31 to 33 of the 34-character text.
        decoratedMessage.setSpan(centeredImageSpan, formatted.length + 1, formatted.length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Reset to the default bubble first, so a recycled row keeps nothing from an earlier bind
        // when the user is null.
        background.background = ContextCompat.getDrawable(background.context, R.drawable.img_player_bg_chat_comment)
        data?.user?.let {
            val chatViewModel = it.chatViewModel
            // Only a ranking of exactly 1 sets the flag.
            ChatViewModel.applyChatBg(chatViewModel, background, ranking == 1)
            // Colors only the name range, 0 until nameWrap.length, with 0xb3ffffff passed as a
            // color argument.
            ChatViewModel.applyChatNameColor(chatViewModel, decoratedMessage, 0, nameWrap.length, 0xb3ffffff.toInt())
            // Badges are appended after the item icon, so they don't shift the offsets already
            // set.
            ChatBadgeFactory.getInstance().appendBadges(message.context, decoratedMessage, it, payload, null)
        }
        message.text = decoratedMessage

        background.setOnClickListener(PkGameItemClickListener(listener, payload))
    }

    private class PkGameItemClickListener internal constructor(private val listener: MessageClickListener, private val payload: Payload<*>) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onClickMessage(payload)
        }
    }
}
