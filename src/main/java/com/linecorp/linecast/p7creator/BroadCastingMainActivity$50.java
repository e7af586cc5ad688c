/*
 * Empty final class with no fields, methods or behaviour.
 */
package com.linecorp.linecast.p7creator;

final class BroadCastingMainActivity$50 {
}
