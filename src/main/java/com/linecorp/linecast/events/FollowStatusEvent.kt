/*
 * Immutable holder of a target id plus its following and channel flags.
 */
package com.linecorp.linecast.events

class FollowStatusEvent(val targetId: String, val following: Boolean, val channel: Boolean)
