/*
 * A named optional callback that falls due at createdTime plus delayTime.
 */
package com.linecorp.linecast.p7chat.util.scheduler

class ScheduledTask(private val name: String?, internal val createdTime: Long, internal val delayTime: Long, internal val callback: (() -> Unit)?)
