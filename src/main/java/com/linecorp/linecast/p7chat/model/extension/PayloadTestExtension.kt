/*
 * Fills the live chat with one sample entry for many payload types so their rendering can be
 * checked on screen. A sample viewer is built from the current session and the stored level, and
 * every entry shares one timestamp. The whole list goes to chatConnectionManager.addLogs in a
 * single call, so on-screen order follows list order.
 */
package com.linecorp.linecast.p7chat.model.extension

import android.annotation.SuppressLint
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus
import com.linecorp.linecast.level.LevelUpManager
import com.linecorp.linecast.p7chat.LiveChatFragment
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.data.ApplyPKGameItemData
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioTalkTypeData
import com.linecorp.linecast.p7chat.model.data.CreateDebatePollData
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData
import com.linecorp.linecast.p7chat.model.data.FollowData
import com.linecorp.linecast.p7chat.model.data.GiftData
import com.linecorp.linecast.p7chat.model.data.GiftDataBase
import com.linecorp.linecast.p7chat.model.data.LoveData
import com.linecorp.linecast.p7chat.model.data.MessageData
import com.linecorp.linecast.p7chat.model.data.OwnerMessageData
import com.linecorp.linecast.p7chat.model.data.PKInfoMessageData
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData
import com.linecorp.linecast.p7chat.model.data.PollData
import com.linecorp.linecast.p7chat.model.data.ScreenCaptureData
import com.linecorp.linecast.p7chat.model.data.SocialShareData
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData
import com.linecorp.linecast.p7chat.model.data.UnSupportedMessageData
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7chat.model.data.WarningData
import com.linecorp.live.R

/**
 * Suppresses the lint check on ignored return values for this function.
 */
@SuppressLint("CheckResult")
internal fun LiveChatFragment.addTestMessages() {
	// The owner and admin rows below are built with user.copy, so any change made here carries
	// over to those rows.
	val user = User().apply {
		hashedId = ""
		displayName = "Test Viewer"
		// The profile image and level come from the signed-in session, so the sample rows look
		// like the current user.
		profileImagePath = LineCastApp.getSession().profileImageUrl
		level = LevelUpManager.getStoredUserLevel()
	}

	// The time is in seconds, not milliseconds. The debate poll below passes time * 1000 to
	// convert it back to milliseconds for that field.
	val time = System.currentTimeMillis() / 1000
	chatConnectionManager.run {
		// The owner message swaps hashedId for the session userId. kickoutMultiAudio and
		// changeMultiAudioSlotMode carry a bare String as data. pkClientInformation appears twice
		// with different icons, backgrounds and type strings. The last four MESSAGE entries set
		// isPStreamPayload after construction, covering P and K streams, each with a plain user
		// and an admin user.
		addLogs(
				listOf(
						Payload(PayloadType.MESSAGE, MessageData(message = "Plain", user = user, sentAt = time)),
						Payload(PayloadType.OWNER_MESSAGE, OwnerMessageData("Owner Message", null, user.copy(hashedId = LineCastApp.getSession().userId), time)),
						Payload(PayloadType.GIFT_MESSAGE, GiftData("", "Gift Message", GiftDataBase.Type.LOVE, "gift_2me_hello", "gift_2me_hello", time, false, user, null, 100, 1, 1)),
						Payload(PayloadType.LOVE, LoveData(1, user, time, "")),
						Payload(PayloadType.FOLLOW_START, FollowData(user, time, "")),
						Payload(PayloadType.SOCIAL_SHARE, SocialShareData(user, time, "", null)),
						Payload(PayloadType.SCREEN_CAPTURE, ScreenCaptureData(user, time, "")),
						Payload(PayloadType.WARNING, WarningData("Warning Message", time)),
						Payload(PayloadType.startGuestStream, StartGuestStreamData(user, time, null, 0)),
						Payload(PayloadType.endGuestStream, EndGuestStreamData(user, time, 0)),
						Payload(PayloadType.closePoll, PollData(0, null, time)),
						Payload(PayloadType.applyPKGameItem, ApplyPKGameItemData(time, user, null)),
						Payload(PayloadType.pkClientInformation, PKInfoMessageData(R.drawable.icon_chat_pk, "pkClientInformation streamer", R.drawable.bg_chat_message_pk, "TYPE_NORMAL")),
						Payload(PayloadType.pkClientInformation, PKInfoMessageData(R.drawable.chat_guide_gift, "pkClientInformation viewer", R.drawable.bg_chat_message_guide, "TYPE_CLICKABLE")),
						Payload(PayloadType.kickoutMultiAudio, "kickoutMultiAudio"),
						Payload(PayloadType.changeMultiAudioSlotMode, "changeMultiAudioSlotMode"),
						Payload(PayloadType.changeMultiAudioTalkType, ChangeMultiAudioTalkTypeData(null, time)),
						Payload(PayloadType.createDebatePoll, CreateDebatePollData(DebatePollInfoView(0, "test", time * 1000, 0, false, emptyList(), DebatePollInfoView.Status.CREATED, null, null), time)),
						Payload(PayloadType.changeBestSpeaker, ChangeBestSpeakerData(user, 0, time)),
						Payload(PayloadType.UNSUPPORTED_MESSAGE, UnSupportedMessageData(user, "", "", null), false),
						Payload(PayloadType.pledgeInformation, PledgeMessageData("test", 90, PledgeStatus.COMPLETED)),
						Payload(PayloadType.topOneActiveUser, MessageData(message = "Top1", user = user, sentAt = time)),
						Payload(
								PayloadType.MESSAGE,
								MessageData(message = "P msg", user = user, sentAt = time)
						).apply { isPStreamPayload = true },
						Payload(
								PayloadType.MESSAGE,
								MessageData(message = "K msg", user = user, sentAt = time)
						).apply { isPStreamPayload = false },
						Payload(
								PayloadType.MESSAGE,
								MessageData(message = "P admin msg", user = user.copy(isAdmin = true), sentAt = time)
						).apply { isPStreamPayload = true },
						Payload(
								PayloadType.MESSAGE,
								MessageData(message = "K admin msg", user = user.copy(isAdmin = true), sentAt = time)
						).apply { isPStreamPayload = false }
				)
		)
	}
}
