/*
 * Tells screens that show the coin balance that it has changed and should be loaded again.
 */
package com.linecorp.linecast.events.coin;

public final class CoinBalanceUpdatedEvent {
}
