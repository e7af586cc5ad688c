/*
 * Data class pairing an optional receiving user with an optional animation phase.
 */
package com.linecorp.linecast.events

import com.linecorp.linecast.p7chat.model.data.User

data class GiftAnimationEvent(val receiver: User?, val status: AnimationPhase?)
