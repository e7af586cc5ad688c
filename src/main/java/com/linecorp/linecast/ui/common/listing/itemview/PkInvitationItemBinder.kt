/*
 * Binds a received PK invitation row: inviter name, level style, reward type text, battle duration
 * in minutes, animated profile image, and a live countdown to expiry. Each binder owns one
 * TimeUpdater. bind tags the remaining-time view with it, stops any timer a reused view still
 * carried, then starts it with a listener that rewrites the text and posts EXPIRED once time runs
 * out. An attach-state listener stops the timer on detach and restarts it on reattach. Clicking
 * the row posts CLICKED.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7creator.pk.TimeUpdater
import com.linecorp.linecast.ui.common.component.LevelTextView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.TimeFormatUtils
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(
        layoutId = R.layout.item_received_pk,
        holderClass = PkInvitationItemBinder.PkInvitationViewHolder::class)
class PkInvitationItemBinder(
        val user: User,
        val invitation: PKInvitationInfo,
        private val profileKey: String,
        private val eventBus: EventBus
) : ItemView<RecyclerView.ViewHolder> {
    class PkInvitationViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    /**
     * Per-binder countdown, also stored as the remaining-time view's tag under the view's own id.
     */
    private val countdownTimer = TimeUpdater()

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Restarts only if the view is still tagged with this binder's timer and the listener
            // has not been cleared by expiry, so a timer that has passed zero stays stopped.
            if (v.getTag(v.id) === countdownTimer && countdownTimer.listener != null) {
                countdownTimer.start()
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            countdownTimer.stop()
        }
    }

    class PkInvitationEvent(
            val user: User,
            val invitation: PKInvitationInfo,
            val actionType: Int
    ) {
        object PkInvitationEventType {
            const val CLICKED = 1
            const val EXPIRED = 2
        }
    }

    override fun bind(holder: RecyclerView.ViewHolder) {
        val b = holder as PkInvitationViewHolder

        b.containerView.findViewById<TextView>(ViewIds.userName).text = user.displayName
        val levelType = if (user.isCelebrity()) LevelTextView.LevelType.CELEB else LevelTextView.LevelType.STREAMER;
        b.containerView.findViewById<LevelTextView>(ViewIds.level)
                .setLevel(levelType, user.streamerLevel, false, false)

        // Requires both pkProp and its reward type to be non-null; each of the two reward types
        // maps to its own description string.
        val rewardStrId = when (invitation.pkProp!!.pkRewardType!!) {
            PKRewardType.WINNER -> {
                b.containerView.context.getString(R.string.liveglobal_battle_desc_winnertakesall)
            }
            PKRewardType.INDIVIDUAL -> {
                b.containerView.context.getString(R.string.liveglobal_battle_desc_keepyourshare)
            }
        }
        b.containerView.findViewById<TextView>(ViewIds.rewardType).text = rewardStrId

        // Integer division turns the duration in milliseconds into whole minutes, e.g. 300000
        // gives "5" and 90000 gives "1".
        val pkDurationString = b.containerView.context.getString(R.string.liveglobal_battlesettings_desc_duration,
            (invitation.pkProp!!.duration / 60000).toString())
        b.containerView.findViewById<TextView>(ViewIds.duration).text = pkDurationString

        val userImageView: ImageView = b.containerView.findViewById(ViewIds.userImage)
        ImageLoader.loadAnimated(
            userImageView.context,
            user.getProfileImageUrl(profileKey),
            R.drawable.img_live_profile_default_03,
            GlideDrawableImageViewTarget(b.containerView.findViewById<ImageView>(ViewIds.userImage)),
            false
        )
        val remainTime: TextView = b.containerView.findViewById(ViewIds.remainTime)
        // The device clock is shifted by timeDiff before computing what remains. For example, a
        // clock of 1000000 with timeDiff 2000 gives 998000; with expiresTime 1058000 the text
        // shows 60000 ms left.
        val currentTime = System.currentTimeMillis() - invitation.timeDiff
        remainTime.text = TimeFormatUtils.formatDuration(invitation.expiresTime - currentTime)

        // Stop any countdown still attached to this recycled view
        val oldTag = remainTime.getTag(remainTime.id)
        // A reused view may still carry another binder's running timer, which would keep writing
        // into this text view.
        if (oldTag != null && oldTag is TimeUpdater) {
            oldTag.stop()
        }
        remainTime.setTag(remainTime.id, countdownTimer)
        // Removing before adding keeps this listener from being registered twice when the same
        // binder binds the same view again.
        remainTime.removeOnAttachStateChangeListener(attachListener)
        remainTime.addOnAttachStateChangeListener(attachListener)
        countdownTimer.setTimes(currentTime, invitation.expiresTime, invitation.timeDiff)
        countdownTimer.setListener(object : TimeUpdater.TimeUpdateListener {
            override fun onUpdateTime(timeUpdater: TimeUpdater?, deadline: Long, remains: Long) {
                remainTime.text = TimeFormatUtils.formatDuration(remains)
                // At zero or below, the listener is cleared before stopping, so the attach check
                // fails on a later reattach. Only then is EXPIRED posted.
                if (remains <= 0) {
                    timeUpdater?.setListener(null)
                    timeUpdater?.stop()

                    eventBus.post(PkInvitationEvent(user, invitation, PkInvitationEvent.PkInvitationEventType.EXPIRED))
                }
            }
        })
        // Starts right away; the attach listener handles later detach and reattach.
        countdownTimer.start()

        b.containerView.setOnClickListener { v: View ->
            eventBus.post(PkInvitationEvent(user, invitation, PkInvitationEvent.PkInvitationEventType.CLICKED))
        }
    }
}
