/*
 * Format 5 slot; it behaves exactly like the format 4 item.
 */
package com.linecorp.linecast.item.entrance;

public final class ProfileFadeEntranceItemAlt extends ProfileFadeEntranceItem {}
