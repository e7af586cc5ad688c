/*
 * Relays PK game manager events to the broadcasting activity. Acceptance and matching set up the
 * sticker, the PK chat room and the PK overlay, while the timer, score, purchase and result
 * callbacks update the overlay layer and the item box image. The overlay is looked up by id on
 * each callback and never cached. Result and purchase-window handling run only while multi-guest
 * debate is enabled, but the sticker on a match is applied only when debate is not enabled. A
 * reset hands off to the activity's PK end routine.
 */
package com.linecorp.linecast.p7creator2

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import android.text.TextUtils
import android.view.View
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.R
import com.linecorp.linecast.apiclient.p7model.PKGameResultView
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.PKPointResultView
import com.linecorp.linecast.apiclient.p7model.PKPointView
import com.linecorp.linecast.apiclient.p7model.ServerTime
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.ui.player.pk.PkGameManager
import com.linecorp.linecast.ui.player.pk.PkItem
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer
import com.linecorp.linecast.util.ApngHelper
import java.util.ArrayList

class PkEventListener(private val activity: BroadCastingMainActivity2) : PkGameManager.PkGameListener {
    /**
     * Sets the competitor name from the accepted info, which is null when the info, stream or
     * streamer is null. It then applies the PK sticker with that same info, which may be null.
     */
    override fun onAcceptedPkInfo(pkInfoView: PKInfoView?) {
        activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).apply {
            setCompetitorName(pkInfoView?.pkStream?.streamer?.name)
        }
        activity.applyPkSticker(pkInfoView)
    }

    override fun onMatchedPkInfo(pkInfoView: PKInfoView, inRoom: Boolean) {
        // The stream, its streamId and chatRoomUrl, and inviterStreamId are asserted non-null with
        // !!, so any of them being null throws before the chat room is connected.
        val streamInfo = pkInfoView.pkStream!!
        val matchInfo = pkInfoView.pkGameInfo
        // A null debate flag counts as disabled, so the sticker is applied unless the flag is
        // exactly true.
        if (activity.viewModel.multiGuestDebateEnabled.value != true) {
            activity.applyPkSticker(pkInfoView)
        }

        // enter PK chat
        activity.chatFragment.connectPKChatRoom(
            streamId = streamInfo.streamId!!,
            url = streamInfo.chatRoomUrl!!,
            inviterStreamId = pkInfoView.inviterStreamId!!,
            matchedTimeMs = pkInfoView.pkMatchStartTime ?: Long.MAX_VALUE,
            lastMessage = streamInfo.streamer?.id
        )

        // The chat list goes back to its default portrait height: no keyboard, no gift container.
        activity.chatFragment.updateChatViewHeight(false, false, false)

        activity.preparePkViews()

        activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).apply {
            setPkInfo(activity.streamIdString, activity.viewModel.userInfo.name, pkInfoView)
        }

        // Only runs when the match arrives while in the room. It logs PK_Start with the stream id
        // as parameter 1 and the user id as parameter 2, shows the match, enables rematch and
        // starts the refresh timer.
        if (inRoom) {
            val eventParams = ArrayList<Pair<Int, String>>().apply {
                add(Pair(1, activity.streamIdString))
                add(Pair(2, activity.viewModel.userInfo.id))
            }
            LineCastApp.getEventTracker().logActionFull("PK_Recorder", "PK_Start", null, null, eventParams)

            activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).apply {
                showPkMatch()
                setEnableRematchButton(true)
            }

            activity.runRefreshTimer()
        }
    }

    override fun onGameResult(pkGameResultView: PKGameResultView, pkInfoView: PKInfoView) {
        // A result is shown only if debate is enabled, the activity is at least RESUMED and no PK
        // is active on the activity. Otherwise the result is dropped, since nothing here keeps it
        // for later.
        if (activity.viewModel.multiGuestDebateEnabled.value != true) return
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            && !activity.isPkActive
        ) {
            val onClose = PkGameResultDialogAction(activity, pkGameResultView, pkInfoView)

            activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).run {
                showGameResult(pkGameResultView, onClose)
            }
        }
    }

    override fun onPurchaseStateChanged(state: PkGameManager.PurchaseUiState, item: PkItem?) {
        // Returns early if the layout has no box image. The same id is looked up again below to
        // set visibility.
        val boxView = activity.findViewById<AppCompatImageView>(R.id.pkItemBoxImage) ?: return
        // Purchasable starts the animated lucky box from its asset path on the view model scope
        // and makes it visible. Any other state stops the animation and sets the view to GONE, so
        // it takes no layout space.
        if (state == PkGameManager.PurchaseUiState.Purchasable) {
            ApngHelper.launchFromUrl(
                    activity.viewModel.viewModelScope,
                    "BroadCastingMainActivity(onPKGameItemPurchaseEvent)",
                    activity,
                    "pk/item/6_luckybox.png",
                    boxView,
                    null
            )
            activity.findViewById<AppCompatImageView>(R.id.pkItemBoxImage).visibility = View.VISIBLE
        } else {
            ApngHelper.stopView(boxView)
            activity.findViewById<AppCompatImageView>(R.id.pkItemBoxImage).visibility = View.GONE
        }
    }

    override fun onPurchaseTimeUpdated(remainingItemDuration: Long) {
        activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).run {
            updatePurchaseTime(remainingItemDuration)
        }
    }

    override fun onGameTimeUpdated(time: ServerTime, point: Long) {
        // The game's clock runs while the game does: in the break it stays where the game ended (the finished game's
        // info sets it), as the game manager's timer keeps ticking until the match ends.
        if (activity.pkGameManager.isPlaying()) {
            activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).run {
                updateGameTime(time, point)
            }
        }
        // Server time is applied on every tick, playing or not, with the manager's current PK
        // point, the given point and the time's end time.
        activity.applyServerTime(activity.pkGameManager.getPkPoint(), point, time.endTime)
    }

    override fun onScoreUpdated(pointInfo: PKPointView?, result: PKPointResultView?) {
        activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).run {
            updateScoreBoard(pointInfo, result, false)
        }
    }

    override fun onPurchaseWindowOpened(
        item: PkItem?,
        purchaseCurrency: User?,
        justPurchasedHoldingAmount: Long,
        purchasedPoint: Long,
        acquiredPoint: Long,
        streamId: String?
    ) {
        // Returns early unless debate is enabled, and a null flag counts as disabled.
        if (activity.viewModel.multiGuestDebateEnabled.value != true) return

        // TextUtils.equals treats two nulls as equal, so a null streamId counts as this stream
        // only if the activity's stream id string is also null.
        val isMyStream = TextUtils.equals(streamId, activity.streamIdString)
        activity.findViewById<PkOverlayLayer>(R.id.pkOverlayLayer).run {
            setPurchaseWindow(
                item,
                purchaseCurrency,
                justPurchasedHoldingAmount,
                purchasedPoint,
                acquiredPoint,
                isMyStream
            )
        }
        // The effect gets the same item, points and isMyStream flag that the overlay's purchase
        // window just received.
        activity.applyPkEffect(item, purchasedPoint, acquiredPoint, isMyStream)
    }

    override fun onPkReset() {
        activity.endPK2()
    }
}
