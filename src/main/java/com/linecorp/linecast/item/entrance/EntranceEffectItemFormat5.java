/*
 * Format 5 entrance item, using the format 4 behaviour it inherits unchanged.
 */
package com.linecorp.linecast.item.entrance;

public final class EntranceEffectItemFormat5 extends EntranceEffectItemFormat4 {
}
