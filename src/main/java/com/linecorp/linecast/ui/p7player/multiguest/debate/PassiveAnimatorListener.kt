package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.animation.AnimatorListenerAdapter

/**
 * Listener of the best speaker message's slow middle part: nothing happens at its start or end.
 */
internal class PassiveAnimatorListener : AnimatorListenerAdapter()
