package com.linecorp.linecast.events.push

/**
 * Posted sticky when a push about a direct message arrives; carries no state.
 */
class MessageUpdatedEvent
