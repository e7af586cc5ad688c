/*
 * Stateless class whose only information is its own type.
 */
package com.linecorp.linecast.events

class SignalEvent
