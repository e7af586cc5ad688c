/*
 * Compares two URLs by their text before the first "?", so "a/b?x=1" and "a/b" match, while two
 * nulls count as different.
 */
package com.linecorp.linecast.util

@Suppress("unused")
object UrlUtils {

    @JvmStatic
    fun isSameUrlBeforeQuery(url: String?, url2: String?): Boolean {
        if (url == null && url2 == null) {
            return false
        }

        return url?.substringBefore("?") == url2?.substringBefore("?")
    }
}
