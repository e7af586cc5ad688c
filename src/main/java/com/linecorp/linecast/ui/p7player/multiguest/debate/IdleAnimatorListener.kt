package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.animation.AnimatorListenerAdapter

/**
 * Listener of the best speaker message's slide-in: nothing happens at its start or end.
 */
internal class IdleAnimatorListener : AnimatorListenerAdapter()
