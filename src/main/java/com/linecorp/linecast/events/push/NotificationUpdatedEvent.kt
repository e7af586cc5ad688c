package com.linecorp.linecast.events.push

/**
 * Posted sticky when any other push arrives; carries no state.
 */
class NotificationUpdatedEvent
