/*
 * Declares an empty final class with no fields or methods.
 */
package com.linecorp.linecast.effect;

public final class ChannelEffectAssets {
}
