/*
 * Tracks PK invitations for one broadcaster and reports their countdowns to a
 * PkInvitationListener. Received invitations sit in a map that is pruned of expired, ignored and
 * blocked senders on every access. The invitation currently being answered drives an invite timer,
 * and a separate request timer counts down a battle request. Both timers clear the game invitation
 * once under a second remains. A flying popup announces a new invitation, dismisses itself after
 * three seconds, and passes the latest invitation to the listener when tapped.
 */
package com.linecorp.linecast.p7creator.pk

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.PKInvitationView
import com.linecorp.linecast.apiclient.p7model.PKStreamView
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7chat.model.data.PKGameInvitationInfo
import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.live.R

class PkInvitationManager(private val listener: PkInvitationListener?) {
    /**
     * Cleared together with the current invitation by clearGameInvitation and resetAll.
     */
    @JvmField var pendingGameInvitation: Pair<User, PKGameInvitationInfo>? = null
    /**
     * Reset to false whenever a non-null current invitation is set, and by resetAll.
     */
    var isWaiting = false
    /**
     * Overwritten by every showFlyingInvitation call, so tapping the popup accepts the most recent
     * invitation.
     */
    private var pendingInvitation: Pair<User, PKInvitationInfo>? = null
    private var flyingPopup: PopupWindow? = null

    private var currentInvitation: Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>? = null

    /**
     * Expiry is checked lazily: an expired invitation is dropped here before returning. An
     * invitation without expiresTime never expires here, and the invite timer is left alone.
     */
    fun getCurrentInvitation(): Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>? {
        if (currentInvitation != null) {
            val (_, pkInvitationView) = currentInvitation!!
            if (pkInvitationView.expiresTime != null && !isNotExpired(pkInvitationView.expiresTime!!, pkInvitationView.timeDiff)) {
                currentInvitation = null
            }
        }
        return currentInvitation
    }

    /**
     * The invite timer starts only when both currentTime and expiresTime are present and the
     * invitation has not expired. Otherwise an expired invitation stops the timer and sends a tick
     * of -1. The invitation is stored either way, and an expired one is then dropped by the
     * getter.
     */
    fun setCurrentInvitation(invitation: Pair<PKStreamView.PKStreamerTinyView, PKInvitationView>?) {
        val clearGameInvitation = {
            stopInviteTimer()
            listener?.onInviteTick(-1)
        }
        if (invitation != null) {
            val expireTime = invitation.second.expiresTime
            invitation.second.currentTime?.let { currentTime ->
                if (expireTime != null) {
                    if (isNotExpired(expireTime, invitation.second.timeDiff)) {
                        startInviteTimer(currentTime, expireTime)
                    } else {
                        clearGameInvitation.invoke()
                    }
                }
            }
            isWaiting = false
        } else {
            clearGameInvitation.invoke()
        }

        currentInvitation = invitation
    }


    /**
     * Received invitations keyed by id; read and written only through getInvitations so pruning
     * always happens first.
     */
    private val invitations = HashMap<Long, Pair<User, PKInvitationInfo>>()

    fun getInvitations(): HashMap<Long, Pair<User, PKInvitationInfo>> {
        // Removes entries that have expired, whose sender is in ignoredUserIds, or whose sender is
        // blocked. The map is then returned by reference, so callers mutate the pruned map.
        invitations.entries.removeAll {
            val invitation = it.value
            val expired = !isNotExpired(invitation.second.expiresTime, invitation.second.timeDiff)

            expired || isIgnoredUser(invitation.first.hashedId) ||
                ViewerBlockListManager.getInstance().isBlocked(invitation.first.hashedId)
        }
        return invitations
    }

    fun putInvitation(id: Long, invitation: Pair<User, PKInvitationInfo>) {
        getInvitations()[id] = invitation
    }

    fun removeInvitation(id: Long) {
        getInvitations().remove(id)
    }

    fun clearGameInvitation() {
        setCurrentInvitation(null)
        pendingGameInvitation = null
    }

    fun resetAll() {
        setCurrentInvitation(null)
        pendingGameInvitation = null
        isWaiting = false
    }

    /**
     * Only one popup exists at a time. A repeat call while it is showing updates pendingInvitation
     * and restarts the dismissal countdown, but the image stays that of the user it was first
     * built for.
     */
    fun showFlyingInvitation(context: Context, myProfileImage: String, user: User, pkInvitationInfo: PKInvitationInfo) {
        pendingInvitation = Pair(user, pkInvitationInfo)
        if (flyingPopup == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.view_pk_flying, null)

            val imageView = view.findViewById<ImageView>(R.id.imageView)
            ImageSize.ProfileS.loadWithDefaults(imageView, user.getProfileImageUrl(myProfileImage), true)

            val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.animationStyle = R.style.PopupWindowAnimation
            popupWindow.showAtLocation(view, Gravity.TOP or Gravity.CENTER, 0, DisplayUtil.dpToPx(160f))
            // Clearing flyingPopup lets the next call build a fresh popup. The listener then
            // receives whichever invitation arrived last.
            view.setOnClickListener {
                LineCastApp.getEventTracker().logActionWithTarget(
                        "PK_Recorder",
                        "ReceivedRequest_Click",
                        "FlyingType")
                popupWindow.dismiss()
                flyingPopup = null
                pendingInvitation?.let {
                    listener?.onInvitationAccepted(it.first, it.second)
                }
            }
            flyingPopup = popupWindow
        }

        // Removing the queued task first restarts the 3000 ms countdown instead of stacking
        // dismissals.
        handler.removeCallbacks(dismissTask)
        handler.postDelayed(dismissTask, 3000)
    }

    private var inviteTimer: TimeUpdater? = null

    /**
     * One TimeUpdater is reused across invitations. The third argument is the gap between the
     * device clock and the server's currentTime.
     */
    private fun startInviteTimer(currentTime: Long, expiresTime: Long) {
        stopInviteTimer()
        if (inviteTimer == null) {
            inviteTimer = TimeUpdater()
        }

        inviteTimer?.run {
            start(currentTime, expiresTime, System.currentTimeMillis() - currentTime)
            // Below 1000 ms, clearGameInvitation sends a tick of -1 and drops the invitation. The
            // listener then still receives this final totalTime.
            setListener { _, _, totalTime ->
                if (totalTime < 1000) {
                    // clear timer
                    clearGameInvitation()
                    stopInviteTimer()
                }

                this@PkInvitationManager.listener?.onInviteTick(totalTime)
            }
        }
    }

    private fun stopInviteTimer() {
        inviteTimer?.stop()
    }

    private var requestTimer: TimeUpdater? = null

    /**
     * A null battleTimeMillis leaves any running request timer untouched. The start time is the
     * device clock corrected by the global timeDiff.
     */
    fun startRequestTimer(battleTimeMillis: Long?) {
        if (battleTimeMillis != null) {
            stopRequestTimer()
            if (requestTimer == null) {
                requestTimer = TimeUpdater()
            }

            requestTimer?.run {
                start(System.currentTimeMillis() - GlobalConfigManager.getInstance().timeDiff, battleTimeMillis, GlobalConfigManager.getInstance().timeDiff)
                setListener { _, _, totalTime ->
                    if (totalTime < 1000) {
                        // Clear timer
                        clearGameInvitation()
                        stopRequestTimer()
                    }

                    // Ticks are reported in whole seconds, e.g. 59999 ms becomes 59.
                    this@PkInvitationManager.listener?.onRequestTick(totalTime / 1000)

                }
            }
        }
    }

    fun stopRequestTimer() {
        requestTimer?.stop()
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the manager must
     * be created on a looper thread for the dismissal to run.
     */
    private val handler = Handler()
    private val dismissTask = Runnable {
        flyingPopup?.dismiss()
        flyingPopup = null
    }

    interface PkInvitationListener {
        fun onInvitationAccepted(user: User, pkInvitationInfo: PKInvitationInfo)

        fun onInviteTick(remainingMillis: Long)

        fun onRequestTick(remainingSecond: Long)
    }

    companion object {

        /**
         * The device clock minus timeDiff gives server time. For example, expiresTime 10000, clock
         * 9500 and timeDiff -1000 give 10000 - 10500 = -500, which counts as expired. An exact
         * match also counts as expired.
         */
        fun isNotExpired(expiresTime: Long, timeDiff: Long): Boolean {
            return expiresTime - (System.currentTimeMillis() - timeDiff) > 0
        }

        /**
         * Kept in the companion, so the set is shared by every manager and every invitation map
         * filters against it.
         */
        @JvmField
        var ignoredUserIds = HashSet<String>()

        @JvmStatic
        fun isIgnoredUser(id: String): Boolean {
            Logger.debug("id=$id, isIgnoreReceivedUser?=${ignoredUserIds.contains(id)}")
            return ignoredUserIds.contains(id)
        }
    }

    /** Set once the ready signal has been sent for the current match; cleared when the PK ends. */
    @JvmField var readySent = false
}
