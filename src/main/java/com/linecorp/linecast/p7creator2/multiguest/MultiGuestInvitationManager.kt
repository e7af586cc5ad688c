/*
 * Keeps pending invitations keyed by an Int and reports each one to the listener once its expiry
 * time has passed. ExpiryCheckTask runs on the Timer's thread and posts the check to the main
 * looper, so the invitations map and the timer are touched on the main thread. An expired entry's
 * value is set to null, and the listener call is posted as a separate ExpiryCallback. Once every
 * entry is null, the timer is cancelled.
 */
package com.linecorp.linecast.p7creator2.multiguest

import android.os.Handler
import android.os.Looper
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.logging.Logger
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

/**
 * The listener is handed to every ExpiryCallback through the manager, and gets one call per
 * invitation that expires.
 */
class MultiGuestInvitationManager constructor(internal val listener: InvitationExpiryListener) {

  internal val handler: Handler = Handler(Looper.getMainLooper())
  /**
   * A null value marks an invitation that has already been reported as expired, while its key
   * stays in the map.
   */
  var invitations: MutableMap<Int, MultiAudioInvitationView?> = LinkedHashMap()
  var timer: Timer? = null

  interface InvitationExpiryListener {
    fun onInvitationExpired(invitationId: Long)
  }

  /**
   * The sweep is posted to the main-thread handler instead of running on the Timer thread. A
   * return of true from the sweep stops the timer.
   */
  inner class ExpiryCheckTask : TimerTask() {
    override fun run() {
      handler.post {
        if (removeExpiredInvitations()) {
          cancelTimer()
        }
      }
    }
  }

  private class ExpiryCallback(private val invitation:  MultiAudioInvitationView, private val manager: MultiGuestInvitationManager, private val key: Int) : Runnable {
    override fun run() {
      manager.listener.onInvitationExpired(invitation.multiAudioInvitationId)
    }
  }

  // Clears expired invitations and notifies the listener; returns true once no invitation is left pending.
  fun removeExpiredInvitations(): Boolean {
    invitations.forEach { (key, value) ->
      value?.let {
        val expiresTime = it.expiresTime
        val timeDiff = it.timeDiff
        Logger.log(TAG, "Check validTime.. expiresTime=$expiresTime, timeDiff=$timeDiff, remainTime=${expiresTime - (System.currentTimeMillis() - timeDiff)}}")
        // Time remaining is expiresTime minus (current millis minus timeDiff). For example,
        // expiresTime 10000, timeDiff 500 and current time 10600 give 10000 - 10100 = -100, so the
        // invitation counts as expired.
        if (expiresTime - (System.currentTimeMillis() - timeDiff) <= 0) {
          // Setting the value of a key that already exists does not change the map's structure, so
          // forEach can continue. Because the entry is nulled, a later sweep skips it and the
          // listener is not notified twice.
          invitations[key] = null
          handler.post(ExpiryCallback(it, this, key))
        }
      }
    }

    // An empty map also returns true, which cancels the timer.
    return invitations.values.all {
      it == null
    }
  }

  internal fun cancelTimer() {
    timer?.cancel()
    timer = null
  }

  companion object {
    private const val TAG = "MultiGuestInvitationManager"
  }
}
