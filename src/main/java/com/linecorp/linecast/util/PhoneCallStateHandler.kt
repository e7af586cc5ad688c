/*
 * Turns two sources, phone call state and audio focus, into one GAIN or LOSS callback. start
 * replaces any earlier session, listens for call state and requests music focus. stop undoes both
 * and drops the callback. Each inner listener ignores a value equal to its previous one before
 * mapping it. Both listener instances are reused across start and stop, so their last values carry
 * over between sessions.
 */
package com.linecorp.linecast.util

import android.content.Context
import android.media.AudioManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.linecorp.linecast.logging.Logger

class PhoneCallStateHandler {

    enum class FocusChange {
        GAIN, LOSS
    }

    /**
     * Set only after start has found a TelephonyManager, and cleared by stop, so late events from
     * either listener reach nothing.
     */
    internal var callback: ((FocusChange) -> Unit)? = null

    @Suppress("DEPRECATION")
    private var telephonyManager: TelephonyManager? = null
    private var audioManager: AudioManager? = null

    private val phoneStateCallback = PhoneStateCallback()
    private val audioFocusCallback = AudioFocusCallback()

    @Suppress("DEPRECATION")
    fun start(context: Context, onChange: (FocusChange) -> Unit) {
        // Calling stop first keeps a repeated start from leaving the previous listeners
        // registered.
        stop()
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Without telephony, start returns before setting the callback or requesting focus, so
        // nothing is ever reported.
        if (telephonyManager == null) {
            Logger.log(TAG, "start telephonyManager == null")
            return
        }
        Logger.log(TAG, "start()")
        callback = onChange
        telephonyManager?.listen(phoneStateCallback, PhoneStateListener.LISTEN_CALL_STATE)
        // A null AudioManager turns requestAudioFocus and the focus release in stop into no-ops,
        // while call state is still reported.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        requestAudioFocus()
    }

    /**
     * The request result is fed into the focus listener. A granted result equals AUDIOFOCUS_GAIN
     * (both are 1), so after an earlier LOSS (-1) a granted request reports GAIN. A first grant
     * matches the initial value and is dropped.
     */
    fun requestAudioFocus() {
        audioManager?.let { audioManager ->
            audioManager.requestAudioFocus(audioFocusCallback, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                .also { audioFocusCallback.onAudioFocusChange(it) }
        }
    }

    @Suppress("DEPRECATION")
    fun stop() {
        telephonyManager?.let { telephonyManager ->
            Logger.log(TAG, "stop()")
            telephonyManager.listen(phoneStateCallback, PhoneStateListener.LISTEN_NONE)
        }
        telephonyManager = null
        audioManager?.let { audioManager ->
            Logger.log(TAG, "stop()")
            audioManager.abandonAudioFocus(audioFocusCallback)
        }
        audioManager = null
        callback = null
    }

    private inner class PhoneStateCallback : PhoneStateListener() {
        /**
         * Starts at 0, which is CALL_STATE_IDLE, so an initial idle report is ignored.
         */
        private var lastCallState = 0

        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            if (lastCallState == state) {
                return
            }
            lastCallState = state
            Logger.log(TAG, "onCallStateChanged() state:$state phoneNumber:$phoneNumber")

            // RINGING maps to null but is still stored, so ringing then offhook reports LOSS, and
            // ringing then idle reports GAIN.
            val focusChange = when (state) {
                TelephonyManager.CALL_STATE_IDLE -> FocusChange.GAIN
                TelephonyManager.CALL_STATE_OFFHOOK -> FocusChange.LOSS
                else -> null
            }

            if (focusChange != null) {
                this@PhoneCallStateHandler.callback?.invoke(focusChange)
            }
        }
    }

    private inner class AudioFocusCallback : AudioManager.OnAudioFocusChangeListener {
        /**
         * Starts at GAIN, so focus granted right away produces no callback.
         */
        private var lastFocusChange = AudioManager.AUDIOFOCUS_GAIN

        override fun onAudioFocusChange(focusChange: Int) {
            if (lastFocusChange == focusChange) {
                return
            }

            lastFocusChange = focusChange
            Logger.log(TAG, "onAudioFocusChange: focusChange:$focusChange")

            val result = when (lastFocusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> FocusChange.GAIN
                // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and the request-failed result map to null and
                // report nothing, but they are still stored as the last value.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> FocusChange.LOSS
                else -> null
            }

            if (result != null) {
                callback?.invoke(result)
            }
        }
    }

    private companion object {
        const val TAG = "PhoneCallStateHandler"
    }
}
