/*
 * Declares an empty interface; implementing it adds a type but no members.
 */
package com.linecorp.linecast.p7creator2

interface MarkerInterface
