/*
 * Two-state marker for whether an animation is starting or ending.
 */
package com.linecorp.linecast.events

enum class AnimationPhase {
    START,
    END
}
