/*
 * Combines three boolean LiveData toggles into combinedState, a MediatorLiveData holding whether
 * the panel counts as visible for the current mode. Each toggle change, and each setMode call,
 * re-runs isVisible, which picks the toggles that count by mode.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.linecorp.linecast.prototype.VoiceEffectPrefs

class PanelVisibilityState(mode: Int) {

    object SlotKind {
        const val ONE = 1
        const val TWO = 2
        const val THREE = 3
        const val FOUR = 4
        val values: IntArray
            get() = intArrayOf(ONE, TWO, THREE, FOUR)
    }

    @JvmField var mode: Int = mode

    enum class ItemType2 {
        STAMP, STICKER, FILTER, VOICE
    }

    val toggleA = MutableLiveData<Boolean>()
    val toggleB = MutableLiveData(false)
    /**
     * Starts true when the voice-effect prefix has not been shown.
     */
    val toggleC = MutableLiveData(!VoiceEffectPrefs.isVoiceEffectPrefixShown())

    internal val combinedState = MediatorLiveData<Boolean>()
    internal var initialized = false

    init {
        combinedState.addSource(toggleA) { combinedState.value = isVisible() }
        combinedState.addSource(toggleB) { combinedState.value = isVisible() }
        combinedState.addSource(toggleC) { combinedState.value = isVisible() }

        // Sources fire only once combinedState is observed, so this seeds a value; toggleA starts
        // null, which counts as false.
        combinedState.value = isVisible()
        initialized = true
    }

    fun setMode(newMode: Int) {
        mode = newMode
        combinedState.value = isVisible()
    }

    // True when any toggle relevant to the current mode is set.
    internal fun isVisible(): Boolean =
        when (mode) {
            SlotKind.ONE -> toggleA.value == true || toggleB.value == true || toggleC.value == true
            // Mode TWO ignores toggleB; for example, only toggleB true gives false.
            SlotKind.TWO -> toggleA.value == true || toggleC.value == true
            SlotKind.THREE -> toggleB.value == true || toggleC.value == true
            else -> toggleA.value == true || toggleB.value == true || toggleC.value == true
        }
}
